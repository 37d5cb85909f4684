/*
 * Shows a dialog with a go-to-store button and a close button and forwards each click to a
 * StoreListener set by the caller. The listener is read at click time, so it can be set before or
 * after the dialog is shown. With no listener set, clicks do nothing.
 */
package com.zalvafen.tv189.elipcomlib.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.zalvafen.tv189.pearson.R;

/**
 * 首页提示去书城的对话框：“去书城”与“关闭”两个按钮
 */
public class BookStoreDialog extends Dialog implements View.OnClickListener {

    public interface StoreListener {
        void onStoreClick();

        void onCloseClick();
    }

    private StoreListener listener;

    /**
     * The theme id is passed straight to Dialog, so the caller picks the dialog style.
     */
    public BookStoreDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_book_store);
        findViewById(R.id.btn_go_store).setOnClickListener(this);
        findViewById(R.id.btn_close).setOnClickListener(this);
    }

    public void setListener(StoreListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        // Only the two buttons are registered in onCreate, so any id other than btn_go_store is
        // treated as the close button.
        if (v.getId() == R.id.btn_go_store) {
            listener.onStoreClick();
        } else {
            listener.onCloseClick();
        }
    }
}
