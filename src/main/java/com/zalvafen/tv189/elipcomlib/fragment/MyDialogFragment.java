/*
 * Builds a themed dialog from optional parts: a title, a text body and up to two buttons. The
 * chained setters inflate each part immediately, using the context passed to the constructor. They
 * must therefore be called on an instance made with that constructor, and before the dialog's view
 * is created. onCreateView then moves the stored part views into the matching containers of the
 * shared layout, and makes button areas visible only for buttons that were added. Every added
 * button closes the dialog before it runs the caller's listener.
 */
package com.zalvafen.tv189.elipcomlib.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvafen.tv189.pearson.R;

/**
 * The lint suppression is needed because of the extra Context constructor. When the framework
 * recreates a fragment it uses the no-argument constructor, which leaves context null.
 */
@SuppressLint("ValidFragment")
public class MyDialogFragment extends DialogFragment {

    /**
     * Part views built by the setters and held until onCreateView places them; a null field means
     * that part is left out.
     */
    private View titleView;
    private View titleExtraView;
    private View contentView;
    private View secondButtonView;
    private View firstButtonView;
    private View emptyButtonView;

    /**
     * Button containers looked up in onCreateView and made visible only when a matching button
     * view exists.
     */
    private LinearLayout buttonNullLayout;
    private LinearLayout firstButtonLayout;
    private LinearLayout buttonLayout;

    private TextView contentTextView;

    /**
     * Set only by the Context constructor; every setter inflates its views with it.
     */
    private Context context;

    public MyDialogFragment() {
    }

    public MyDialogFragment(Context context) {
        this.context = context;
    }

    /**
     * Removes a view from its current parent so it can be added to a new container. addView throws
     * if the child already has a parent, and that happens when onCreateView runs again for the
     * same stored views.
     */
    private static View detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must be called before the dialog is created, so it is done here in onCreate
        // with R.style.dialog.
        setStyle(R.style.dialog, R.style.dialog);
    }

    /**
     * These show overrides, onCreateDialog and onViewCreated only delegate to the superclass and
     * add no behaviour.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        return super.show(transaction, tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Stored part views are moved in only if they were set, so an instance with nothing added
        // shows just the bare layout.
        View dialogView = inflater.inflate(R.layout.fragment_common_dialog_layout, container);
        if (titleView != null) {
            FrameLayout layoutTitle = (FrameLayout) dialogView.findViewById(R.id.layout_title);
            layoutTitle.addView(detach(titleView));
            // The extra title view is placed only together with a title, and it is stacked in the
            // same FrameLayout.
            if (titleExtraView != null) {
                layoutTitle.addView(detach(titleExtraView));
            }
        }
        if (contentView != null) {
            LinearLayout layoutContent = (LinearLayout) dialogView.findViewById(R.id.layout_content);
            layoutContent.addView(detach(contentView));
        }

        buttonNullLayout = (LinearLayout) dialogView.findViewById(R.id.layout_button_null);
        firstButtonLayout = (LinearLayout) dialogView.findViewById(R.id.layout_button_frist);
        buttonLayout = (LinearLayout) dialogView.findViewById(R.id.layout_button);
        if (emptyButtonView != null) {
            buttonNullLayout.setVisibility(View.VISIBLE);
        }
        // The shared buttonLayout row becomes visible as soon as either button exists, and each
        // button also reveals its own slot.
        if (firstButtonView != null) {
            buttonLayout.setVisibility(View.VISIBLE);
            firstButtonLayout.addView(detach(firstButtonView));
            firstButtonLayout.setVisibility(View.VISIBLE);
        }
        LinearLayout layoutButton = (LinearLayout) dialogView.findViewById(R.id.layout_button_second);
        if (secondButtonView != null) {
            buttonLayout.setVisibility(View.VISIBLE);
            layoutButton.addView(detach(secondButtonView));
            layoutButton.setVisibility(View.VISIBLE);
        }
        return dialogView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * 添加标题
     */
    public MyDialogFragment setTitle(String title) {
        // Inflated without a parent, and attached later in onCreateView. Call this before
        // setContent, because setContent picks its background from whether a title already exists.
        titleView = LayoutInflater.from(context).inflate(R.layout.dialog_title, null);
        TextView tvTitle = (TextView) titleView.findViewById(R.id.dialog_common_tv_title);
        tvTitle.setText(title);
        return this;
    }

    public MyDialogFragment setContent(String content) {
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_content, null);
        LinearLayout contentLayout = (LinearLayout) contentView.findViewById(R.id.dialog_common_ll_content);
        if (titleView == null) {//如果没没有添加标题，需要改变一下背景
            contentLayout.setBackgroundResource(R.drawable.alert_top_bg);
        }
        contentTextView = (TextView) contentView.findViewById(R.id.dialog_common_tv_content);
        contentTextView.setText(content);
        return this;
    }

    /**
     * 添加按钮
     *
     * @param type     1 为第一个按钮，2 为第二个按钮
     * @param text     按钮文字
     * @param listener 监听
     */
    public MyDialogFragment addButton(int type, String text, final View.OnClickListener listener) {
        // Types other than 1 and 2 are ignored. Calling again with the same type replaces the
        // earlier button view.
        switch (type) {
            case 1:
                firstButtonView = LayoutInflater.from(context).inflate(R.layout.dialog_first_button, null);
                Button btnFirst = (Button) firstButtonView.findViewById(R.id.dialog_common_bt_frist);
                btnFirst.setText(text);
                btnFirst.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog closes first, then the caller's listener runs; with a null
                        // listener the button only closes the dialog. dismissAllowingStateLoss
                        // does not throw if the host state has already been saved.
                        dismissAllowingStateLoss();
                        if (listener != null) {
                            listener.onClick(v);
                        }
                    }
                });
                break;
            case 2:
                secondButtonView = LayoutInflater.from(context).inflate(R.layout.dialog_second_button, null);
                Button btnSecond = (Button) secondButtonView.findViewById(R.id.dialog_common_bt_second);
                btnSecond.setText(text);
                btnSecond.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Uses the same close-then-notify order as the first button.
                        dismissAllowingStateLoss();
                        if (listener != null) {
                            listener.onClick(v);
                        }
                    }
                });
                break;
        }
        return this;
    }
}
