package com.obrerel.kit.widget.expandableTextView;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.obrerel.kit.widget.expandableTextView.utils.StatusType;

/**
 * A text shown on its first lines with an ellipsis; a tap shows it whole, and (when contracting
 * is allowed) another tap folds it again. The listener hears each change.
 */
public class ExpandableTextView extends AppCompatTextView {

    private static final int COLLAPSED_LINES = 3;

    public interface OnExpandOrContractClickListener {
        void onClick(StatusType type);
    }

    private StatusType status = StatusType.STATUS_CONTRACT;
    private boolean needContract = true;
    private OnExpandOrContractClickListener listener;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setEllipsize(TextUtils.TruncateAt.END);
        applyStatus();
        setOnClickListener(v -> {
            if (status == StatusType.STATUS_CONTRACT) {
                changeStatus(StatusType.STATUS_EXPAND);
            } else if (needContract) {
                changeStatus(StatusType.STATUS_CONTRACT);
            }
        });
    }

    public void setContent(String content) {
        setText(content);
    }

    /** Whether an expanded text may be folded again by a tap. */
    public void setNeedContract(boolean needContract) {
        this.needContract = needContract;
    }

    public void setExpandOrContractClickListener(OnExpandOrContractClickListener listener) {
        this.listener = listener;
    }

    /** Folds an expanded text back to its first lines. */
    public void setCurrStatus() {
        if (status == StatusType.STATUS_EXPAND) {
            changeStatus(StatusType.STATUS_CONTRACT);
        }
    }

    private void changeStatus(StatusType newStatus) {
        status = newStatus;
        applyStatus();
        if (listener != null) {
            listener.onClick(newStatus);
        }
    }

    private void applyStatus() {
        setMaxLines(status == StatusType.STATUS_EXPAND ? Integer.MAX_VALUE : COLLAPSED_LINES);
    }
}
