package com.quasalin.carryon.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quasalin.carryon.R;

/**
 * Screen with a title bar (R.layout.layout_title) above the content that setContentView sets.
 * The back control and the right-hand text are hidden until setBackVisible and
 * setRightClickListener (or the subclass through mTVRight) show them.
 */
public class TitleActivity extends BaseActivity {

	private TextView mTVTitle;

	private TextView mTVBack;

	protected TextView mTVRight;

	@Override
	public void setContentView(int layoutResID) {
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		// Inflated against root without attaching, so the title bar's own layout params apply when
		// it is added.
		View titleBar = getLayoutInflater().inflate(R.layout.layout_title, root, false);
		root.addView(titleBar);
		View content = getLayoutInflater().inflate(layoutResID, root, false);
		// Height 0 with weight 1 gives the content all space below the title bar, whatever height
		// its own layout asks for.
		root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		super.setContentView(root);

		// setTitle, setBackVisible and setRightClickListener use these views, so call them only
		// after setContentView.
		mTVTitle = (TextView) titleBar.findViewById(R.id.title);
		mTVBack = (TextView) titleBar.findViewById(R.id.back);
		mTVRight = (TextView) titleBar.findViewById(R.id.tv_right);
		mTVBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
	}

	@Override
	public void setTitle(int titleId) {
		setTitle(getString(titleId));
	}

	public void setTitle(String title) {
		super.setTitle(title);
		mTVTitle.setText(title);
	}

	protected void setBackVisible() {
		mTVBack.setVisibility(View.VISIBLE);
	}

	protected void back() {
		finish();
	}

	/**
	 * Shows the right-hand action of the title bar.
	 * @param textId string resource of its text, 0 for none
	 * @param drawableId drawable shown right of the text, 0 for none
	 */
	protected void setRightClickListener(int textId, int drawableId, View.OnClickListener listener) {
		if (textId != 0) {
			mTVRight.setText(textId);
		} else {
			// Clears text from an earlier call, so the action can show just the drawable.
			mTVRight.setText("");
		}
		mTVRight.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableId, 0);
		mTVRight.setOnClickListener(listener);
		mTVRight.setVisibility(View.VISIBLE);
	}
}
