/*
 * Lets the user pick the weekdays something repeats on and hands the choice back to the caller.
 * The caller passes the days as one byte under "week". init unpacks that byte into the seven-slot
 * repeat array, and onCreate shows a check mark for each set slot. Each row's click flips one slot
 * and its mark. Save packs the array again, refuses an empty choice, and otherwise returns the int
 * array under "repeat" with RESULT_OK. Slot 0 is Sunday through slot 6 Saturday, and bit i of the
 * byte matches slot i.
 */
package com.quasalin.carryon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quasalin.carryon.R;
import com.quasalin.carryon.common.CommonUnit;

public class CanlendarRepeatActivity extends TitleActivity{
	private RelativeLayout  mondayrelativelayout;
	private RelativeLayout  tuesdayrelativelayout;
	private RelativeLayout  wendnesdayrelativelayout;
	private RelativeLayout  thursdayrelativelayout;
	private RelativeLayout  fridayrelativelayout;
	private RelativeLayout  saturdayrelativelayout;
	private RelativeLayout  sundayrelativelayout;
	
	
	private ImageView lv_monday;
	private ImageView lv_tuesday;
	private ImageView lv_wendnesday;
	private ImageView lv_thursday;
	private ImageView lv_friday;
	private ImageView lv_saturday;
	private ImageView lv_sunday;
	
	/**
	 * One entry per weekday, 1 for chosen and 0 for not; init replaces this array with the one
	 * decoded from the intent.
	 */
	private int [] repeat=new int[7];
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calender_repeat_layout);
		// init runs before findview because it only reads the intent and sets the title bar; the
		// day views are touched once findview has found them.
		init();
		findview();
		// the check marks start from the loaded days
		ImageView[] hooks = {lv_sunday, lv_monday, lv_tuesday, lv_wendnesday, lv_thursday, lv_friday, lv_saturday};
		for (int i = 0; i < 7; i++)
			hooks[i].setVisibility(repeat[i] == 1 ? View.VISIBLE : View.INVISIBLE);
		setlistener();
		
	}
	private void setlistener(){
		mondayrelativelayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each row toggles its own slot; the switch has no default, so only 0 and 1 are
				// acted on, and those are the only values the decoder can produce since it stores
				// single bits.
				switch (repeat[1]){
				case 1:
					lv_monday.setVisibility(View.INVISIBLE);
					repeat[1]=0;
					break;
				case 0:
					lv_monday.setVisibility(View.VISIBLE);
					repeat[1]=1;
					break;
				}
			}
		});
		tuesdayrelativelayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (repeat[2]){
				case 1:
					lv_tuesday.setVisibility(View.INVISIBLE);
					repeat[2]=0;
					break;
				case 0:
					lv_tuesday.setVisibility(View.VISIBLE);
					repeat[2]=1;
					break;
				}
			}
		});
		wendnesdayrelativelayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (repeat[3]){
				case 1:
					lv_wendnesday.setVisibility(View.INVISIBLE);
					repeat[3]=0;
					break;
				case 0:
					lv_wendnesday.setVisibility(View.VISIBLE);
					repeat[3]=1;
					break;
				}
			}
		});
		thursdayrelativelayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (repeat[4]){
				case 1:
					lv_thursday.setVisibility(View.INVISIBLE);
					repeat[4]=0;
					break;
				case 0:
					lv_thursday.setVisibility(View.VISIBLE);
					repeat[4]=1;
					break;
				}
			}
		});
		fridayrelativelayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (repeat[5]){
				case 1:
					lv_friday.setVisibility(View.INVISIBLE);
					repeat[5]=0;
					break;
				case 0:
					lv_friday.setVisibility(View.VISIBLE);
					repeat[5]=1;
					break;
				}
			}
		});
		saturdayrelativelayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (repeat[6]){
				case 1:
					lv_saturday.setVisibility(View.INVISIBLE);
					repeat[6]=0;
					break;
				case 0:
					lv_saturday.setVisibility(View.VISIBLE);
					repeat[6]=1;
					break;
				}
			}
		});
		// Sunday uses slot 0, not 7, matching bit 0 of the week byte.
		sundayrelativelayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (repeat[0]){
				case 1:
					lv_sunday.setVisibility(View.INVISIBLE);
					repeat[0]=0;
					break;
				case 0:
					lv_sunday.setVisibility(View.VISIBLE);
					repeat[0]=1;
					break;
				}
			}
		});
	}
	private void findview(){
		mondayrelativelayout=(RelativeLayout)findViewById(R.id.monday_relay);
		tuesdayrelativelayout=(RelativeLayout)findViewById(R.id.tuesday_relay);
		wendnesdayrelativelayout=(RelativeLayout)findViewById(R.id.wendnesday_relay);
		thursdayrelativelayout=(RelativeLayout)findViewById(R.id.thursday_relay);
		fridayrelativelayout=(RelativeLayout)findViewById(R.id.friday_relay);
		saturdayrelativelayout=(RelativeLayout)findViewById(R.id.saturday_relay);
		sundayrelativelayout=(RelativeLayout)findViewById(R.id.sunday_relay);
		
		lv_monday=(ImageView)findViewById(R.id.iv_monday_hock);
		lv_tuesday=(ImageView)findViewById(R.id.iv_tuesday_hock);
		lv_wendnesday=(ImageView)findViewById(R.id.iv_wendnesday_hock);
		lv_thursday=(ImageView)findViewById(R.id.iv_thursday_hock);
		lv_friday=(ImageView)findViewById(R.id.iv_friday_hock);
		lv_saturday=(ImageView)findViewById(R.id.iv_saturday_hock);
		lv_sunday=(ImageView)findViewById(R.id.iv_sunday_hock);
		
	}
	private void init(){
		setBackVisible();
		setTitle(R.string.hint_choose_week);	
		Bundle bundle=getIntent().getExtras();
		// The extra must be a Byte; unboxing it throws if the extra is absent, and a missing
		// bundle throws on the line above, both before any view is set up.
		byte week=(Byte)bundle.getSerializable("week");
		repeat=transferweek_to_repeat(week);
		
		setRightClickListener(R.string.save, 0, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A packed value of zero means no day is chosen, so the screen stays open with a
				// hint instead of returning.
				if (getweekvalue(repeat)==0){
					CommonUnit.toastShow(CanlendarRepeatActivity.this,R.string.hint_must_choose_week);
					return;
				}else{
					Intent intent=new Intent();
					// The int array is returned, not the packed byte, so the caller gets one entry
					// per day with Sunday at index 0.
					intent.putExtra("repeat", repeat);
					
					setResult(RESULT_OK, intent);
					finish();
				}
				
			}
		});
		
	}
	/*
	 *  将数组参数 转换为一个weekvalue;
	 *  
	 */
	private byte getweekvalue (int [] arrays){
		int value=0;
		// Walks from Saturday down to Sunday, OR-ing each slot into the low bit and then shifting
		// left, so after seven rounds Sunday's bit sits one place too high and the final >>1
		// undoes that. Example: {1,1,0,0,0,0,0} (Sunday and Monday) builds 0b110 and returns 3. At
		// most seven bits are set, so the result fits a byte as 0 to 127.
		for(int i=6;i>=0;i--){
			value|=arrays[i];
			value=value<<1;
		}
		return (byte)(value>>1);
	}
	/**
	 * Reverses getweekvalue: each round takes the low bit into slot i and shifts right, so 3 gives
	 * {1,1,0,0,0,0,0}; bits above bit 6 are never read.
	 */
	private int [] transferweek_to_repeat(byte value){
		int []arrays=new int[7];
		for (int i=0;i<7;i++){
			arrays[i]=value&0x01;
			value=(byte) (value>>1);
		}
		return arrays;
		
	}
	@Override
	public void onBackPressed() {
		// back is ignored; the screen is left through the save button
	}

}
