/*
 * Sets, resets or checks the security question and answer kept in SettingsPrefs, choosing the flow
 * from the reset and check extras written by startReset and startCheck. In the check flow the
 * saved question is shown read-only, and a correct answer opens SetPasswordActivity in reset mode.
 * In the set and reset flows the question comes either from a dropdown popup of preset questions
 * or from free text. submitSecurity validates both fields, saves them and posts
 * SecuritySetFinishEvent. The popup, its adapter and selectedOption share one list, whose last
 * entry means a custom question.
 */
package com.prisario.gallery.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.view.CustomToolbarLayout;
import com.lb.library.AndroidUtil;

import org.greenrobot.eventbus.EventBus;
import app.event.SecuritySetFinishEvent;
import app.event.LockPrivateEvent;
import app.event.CancelLockEvent;

import app.util.DensityUtils;
import app.util.KeyboardUtil;
import app.util.ScreenUtil;
import app.util.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.config.DefaultValues;
import app.config.SettingsPrefs;
import app.config.StringUtils;

import app.res.Layouts;
import app.res.Menus;
import app.res.StringArrays;
import app.res.Strings;
import app.res.ViewIds;

import theme.ThemeManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SetSecurityActivity extends BaseActivity implements View.OnClickListener
{
	private EditText questionInput;
	private EditText answerInput;
	private ImageView dropdownButton;
	private boolean isResetFlow;
	private boolean isCheckFlow;
	private PopupWindow optionsPopup;
	private ArrayAdapter optionsAdapter;
	/**
	 * Stays -1 until an option is picked, and indexes the list built by loadOptions. Because -1 is
	 * tested first in submitSecurity, optionsAdapter, which exists only after the popup is first
	 * opened, is not read when no option was chosen.
	 */
	private int selectedOption = -1;
	
	public static void startCheck(Context context)
	{
		Intent intent = new Intent(context, SetSecurityActivity.class);
		intent.putExtra("check", true);
		context.startActivity(intent);
	}
	
	private void submitSecurity()
	{
		String question = questionInput.getText().toString();
		String answer = answerInput.getText().toString();
		// The typed answer must equal the saved one exactly, while blankness is judged after
		// whitespace is removed.
		if (isCheckFlow)
		{
			String saved = SettingsPrefs.getInstance().getAnswer();
			if (TextUtils.isEmpty(StringUtils.removeWhitespace(answer)))
			{
				ToastUtil.show(this, Strings.answer_empty);
				return;
			} else if (!answer.equals(saved))
			{
				ToastUtil.show(this, Strings.answer_wrong);
				return;
			} else
			{
				// Falls through to hide the keyboard and close this screen, leaving the reset
				// screen open.
				SetPasswordActivity.startPasswordReset(this);
			}
		} else
		{
			// A custom question (no option chosen, or the last option) must not be blank
			if ((selectedOption == -1 || selectedOption == optionsAdapter.getCount() - 1) && TextUtils.isEmpty(StringUtils.removeWhitespace(question)))
			{
				ToastUtil.show(this, Strings.question_empty);
				return;
			}
			
			if (TextUtils.isEmpty(StringUtils.removeWhitespace(answer)))
			{
				ToastUtil.show(this, Strings.answer_empty);
				return;
			}
			// Both values are saved as typed, before the event is posted, so listeners redraw from
			// the new values.
			SettingsPrefs.getInstance().setQuestion(question);
			SettingsPrefs.getInstance().setAnswer(answer);
			DefaultValues.defaultLockPending = false;
			EventBus.getDefault().post(SecuritySetFinishEvent.create());
			int messageRes;
			// Only the first-time set flow reports RESULT_OK to its caller; reset just shows its
			// own toast.
			if (isResetFlow)
			{
				messageRes = Strings.security_reset_success;
			} else
			{
				setResult(RESULT_OK);
				messageRes = Strings.security_set_success;
			}
			ToastUtil.show(this, messageRes);
		}
		
		// Reached by the check flow after opening the reset screen and by a successful save. Every
		// failed validation returns earlier and keeps the screen open.
		KeyboardUtil.hideKeyboard(questionInput, this);
		KeyboardUtil.hideKeyboard(answerInput, this);
		finish();
	}
	
	private List loadOptions()
	{
		String[] options = getResources().getStringArray(StringArrays.security_questions);
		List list = new ArrayList<>(Arrays.asList(options));
		String question = SettingsPrefs.getInstance().getQuestion();
		if (!TextUtils.isEmpty(question))
		{
			boolean found = false;
			for (String option : options)
			{
				if (option.equals(question))
				{
					found = true;
					break;
				}
			}
			if (!found)
			{
				// A saved custom question is inserted just before the last, custom entry. For
				// example, presets [A, B, C, Custom] with saved X give [A, B, C, X, Custom], so X
				// sits at index 3 and Custom stays last.
				list.add(options.length - 1, question);
			}
		}
		return list;
	}
	
	private void initViews()
	{
		CustomToolbarLayout toolbarLayout = findViewById(ViewIds.toolbar_layout);
		toolbarLayout.setTitle(this, Strings.set_security_question);
		TextView questionLabel = findViewById(ViewIds.question_label);
		questionInput = findViewById(ViewIds.question_edit);
		dropdownButton = findViewById(ViewIds.question_dropdown);
		dropdownButton.setOnClickListener(this);
		answerInput = findViewById(ViewIds.answer_edit);
		findViewById(ViewIds.confirm_button).setOnClickListener(this);
		TextView statusMessage = findViewById(ViewIds.security_tip);
		if (isCheckFlow)
		{
			toolbarLayout.setTitle(getString(Strings.check_security_question));
			statusMessage.setText(Strings.check_security_tip);
			questionInput.setText(SettingsPrefs.getInstance().getQuestion());
			questionInput.setEnabled(false);
			questionInput.setFocusable(false);
			dropdownButton.setVisibility(View.GONE);
			questionLabel.setVisibility(View.GONE);
		} else
		{
			int titleRes;
			if (isResetFlow)
			{
				titleRes = Strings.reset_security_question;
			} else
			{
				// Only the first-time set flow prefills a default question and moves focus to the
				// answer, so with no option chosen the non-blank question check passes.
				questionInput.setText(Strings.default_question);
				questionInput.clearFocus();
				answerInput.requestFocus();
				titleRes = Strings.set_security_question;
			}
			toolbarLayout.setTitle(getString(titleRes));
			statusMessage.setText(Strings.set_security_tip);
		}
	}
	
	private void onOptionsDismissed()
	{
		setWindowAlpha(1.0F);
	}
	
	private void onOptionSelected(AdapterView parent, View view, int position, long id)
	{
		optionsPopup.dismiss();
		selectedOption = position;
		// Any entry but the last copies its text into the question field and moves focus to the
		// answer. The last entry clears the field for a custom question.
		if (position != optionsAdapter.getCount() - 1)
		{
			questionInput.setText((CharSequence) optionsAdapter.getItem(position));
			questionInput.clearFocus();
			answerInput.requestFocus();
		} else
		{
			answerInput.clearFocus();
			questionInput.requestFocus();
			questionInput.setText("");
		}
	}
	
	public static void startReset(Context context)
	{
		Intent intent = new Intent(context, SetSecurityActivity.class);
		intent.putExtra("reset", true);
		context.startActivity(intent);
	}
	
	private void showOptions()
	{
		KeyboardUtil.hideKeyboard(questionInput, this);
		
		// The popup and its adapter are built once and reused, so loadOptions is read only on the
		// first open.
		if (optionsPopup == null)
		{
			ListView listView = new ListView(this);
			listView.setDividerHeight(0);
			optionsAdapter = new ArrayAdapter(this, Layouts.item_security_question, loadOptions());
			listView.setAdapter(optionsAdapter);
			int anchorWidth = dropdownButton.getMeasuredWidth();
			int margin = DensityUtils.dp2px(this, 18.0f);
			// Width is the screen width minus the dropdown button and an 18 dp margin on each
			// side. On a 1080 px screen at 3x density with a 144 px button: 1080 - 144 - 2*54 =
			// 828 px. The height wraps the list.
			int width = ScreenUtil.getScreenWidth(this) - anchorWidth - margin * 2;
			optionsPopup = new PopupWindow(listView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			optionsPopup.setBackgroundDrawable(ThemeManager.getInstance().getCurrentTheme().getPopupBackground());
			optionsPopup.setTouchable(true);
			optionsPopup.setOutsideTouchable(true);
			optionsPopup.setOnDismissListener(this::onOptionsDismissed);
			listView.setOnItemClickListener((parent, view, position, id) -> onOptionSelected(parent, view, position, id));
		}
		// The window is dimmed while the popup is open, and the dismiss listener restores full
		// opacity.
		setWindowAlpha(0.8f);
		optionsPopup.showAsDropDown(questionInput);
	}
	
	private void setWindowAlpha(float alpha)
	{
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.alpha = alpha;
		window.setAttributes(params);
	}
	
	@Override
	protected void onInitView(View view, Bundle savedInstanceState)
	{
		isResetFlow = getIntent().getBooleanExtra("reset", false);
		isCheckFlow = getIntent().getBooleanExtra("check", false);
		initViews();
	}
	
	@Override
	protected int getLayoutId()
	{
		return Layouts.activity_set_security;
	}
	
	@Override
	protected boolean needRegisterEventBus()
	{
		return true;
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onCancelLock(CancelLockEvent event)
	{
		finish();
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onLockPrivate(LockPrivateEvent event)
	{
		checkLockOnResume();
	}
	
	@Override
	public void onClick(View view)
	{
		int id = view.getId();
		// Back and the first-time close action both end the screen without saving.
		if (id == ViewIds.navigation_back || id == ViewIds.menu_close)
		{
			AndroidUtil.end(this);
		} else if (id == ViewIds.question_dropdown)
		{
			showOptions();
		} else if (id == ViewIds.confirm_button)
		{
			submitSecurity();
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// The menu is cleared on every prepare, so the close item shows only while
		// isFirstSetSecurity is true, and that flag is reset the first time the item is shown.
		menu.clear();
		if (SettingsPrefs.getInstance().isFirstSetSecurity())
		{
			getMenuInflater().inflate(Menus.menu_set_security, menu);
			SettingsPrefs.getInstance().setFirstSetSecurity(false);
			// The action view's click goes to onClick, which ends the screen for menu_close.
			menu.findItem(ViewIds.menu_close).getActionView().setOnClickListener(this);
		}
		return true;
	}
}
