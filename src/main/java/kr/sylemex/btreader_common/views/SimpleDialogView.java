/*
 * Builds the body of a generic dialog from an inflated layout: a title with an optional icon, a
 * message, a slot for one custom content view, and OK and Cancel buttons. Every constructor
 * inflates the layout through init, and callers then fill it with the setters. Each button takes a
 * listener and an optional label, and falls back to the platform's OK or Cancel string when no
 * label is given. Nothing here dismisses a dialog, so closing it is left to the listeners passed
 * in.
 */
package kr.sylemex.btreader_common.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.sylemex.btreader_common.R;

public class SimpleDialogView extends LinearLayout {
    private LinearLayout _layoutContent;
    private TextView _txtTitle;
    private TextView _txtMessage;
    private ImageView _imgIcon;
    private Button _btnOk;
    private Button _btnCancel;

    public SimpleDialogView(Context context) {
        super(context);
        init(context);
    }

    public SimpleDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SimpleDialogView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // With no parent at inflation, the root's own layout params are ignored and replaced
        // below.
        View view = LayoutInflater.from(context).inflate(R.layout.popup_simple_dialog, null);

        _layoutContent = (LinearLayout) view.findViewById(R.id.layout_content);
        _txtTitle = (TextView) view.findViewById(R.id.txt_title);
        _txtMessage = (TextView) view.findViewById(R.id.txt_message);
        _imgIcon = (ImageView) view.findViewById(android.R.id.icon);
        _btnOk = (Button) view.findViewById(R.id.btn_ok);
        _btnCancel = (Button) view.findViewById(R.id.btn_cancel);

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        addView(view);
    }

    public void setTitle(String title) {
        _txtTitle.setText(title);
        // Setting a title always resets the icon to the platform info icon. To use another icon,
        // call setTitleIcon after setTitle, or pass 0 to hide it.
        setTitleIcon(android.R.drawable.ic_menu_info_details);
    }

    public void setTitleIcon(int resId) {
        // 0 is treated as no resource and hides the icon instead of loading it.
        if (resId == 0) {
            _imgIcon.setVisibility(View.GONE);
            return;
        }

        _imgIcon.setImageResource(resId);
        _imgIcon.setVisibility(View.VISIBLE);
    }

    public void setMessage(String message) {
        _txtMessage.setText(message);
    }

    public void setView(View view) {
        // Only one custom view is kept, so earlier content is removed first. The given view must
        // not already have a parent, or addView throws.
        _layoutContent.removeAllViews();
        _layoutContent.addView(view);
    }

    public void setOkClickListener(View.OnClickListener okListener) {
        setOkClickListener(null, okListener);
    }

    public void setOkClickListener(String okString, View.OnClickListener okListener) {
        // A null or empty label falls back to the platform OK string. A null listener leaves the
        // button with no click action.
        _btnOk.setText(TextUtils.isEmpty(okString) ? getContext().getString(android.R.string.ok) : okString);
        _btnOk.setOnClickListener(okListener);
    }

    public void setCancelClickListener(View.OnClickListener cancelListener) {
        setCancelClickListener(null, cancelListener);
    }

    public void setCancelClickListener(String cancelString, View.OnClickListener cancelListener) {
        // Same fallback as the OK button, using the platform Cancel string.
        _btnCancel.setText(TextUtils.isEmpty(cancelString) ? getContext().getString(android.R.string.cancel) : cancelString);
        _btnCancel.setOnClickListener(cancelListener);
    }
}
