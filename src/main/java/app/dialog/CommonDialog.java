package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.xiaomi.ggsdk.R;

/**
 * Dialog whose window spans the full width, wraps its content height and sits at the gravity
 * passed in. It is built from DialogParams through Builder or create.
 */
public class CommonDialog extends Dialog {
    public int gravity;

    /**
     * If layoutRes is -1, the bundled layout is filled from params. Any other layoutRes is
     * inflated as is, and the button, title and message fields are then ignored.
     */
    public static CommonDialog create(DialogParams params) {
        CommonDialog dialog = new CommonDialog(params.context, params.gravity);
        View layout;
        LayoutInflater inflater = LayoutInflater.from(params.context);

        // This runs for every value except -1, including the default of 0.
        if (params.animationRes != -1) {
            dialog.getWindow().setWindowAnimations(params.animationRes);
        }

        if (params.layoutRes == -1) {
            layout = inflater.inflate(R.layout.mi_gg_common_dialog, null);
            int buttonCount = 0;

            if (params.positiveTextRes != -1) {
                buttonCount++;
                TextView tv = layout.findViewById(R.id.btn_ok);
                // The listener runs before dismiss, so it still sees the dialog showing. Dismiss
                // happens even when no listener is set.
                tv.setOnClickListener(v -> {
                    if (params.positiveListener != null)
                        params.positiveListener.onClick(v);
                    dialog.dismiss();
                });
                if (params.positiveColorRes != -1) {
                    tv.setTextColor(params.context.getResources().getColor(params.positiveColorRes));
                }
                tv.setText(params.positiveTextRes);
                tv.setVisibility(View.VISIBLE);
            }

            if (params.negativeTextRes != -1) {
                buttonCount++;
                TextView tv = layout.findViewById(R.id.btn_cancel);
                tv.setOnClickListener(v -> {
                    if (params.negativeListener != null)
                        params.negativeListener.onClick(v);
                    dialog.dismiss();
                });
                if (params.negativeColorRes != -1) {
                    tv.setTextColor(params.context.getResources().getColor(params.negativeColorRes));
                }
                tv.setText(params.negativeTextRes);
                tv.setVisibility(View.VISIBLE);
            }

            // The divider only separates two buttons, so it is hidden when zero or one button is
            // shown.
            if (buttonCount < 2) {
                layout.findViewById(R.id.split_line_1).setVisibility(View.GONE);
            }

            TextView title = layout.findViewById(R.id.txt_title);
            if (params.titleRes != -1) {
                title.setText(params.titleRes);
            }
            TextView content = layout.findViewById(R.id.txt_content);
            // messageRes uses 0 to mean unset, while the other resource fields use -1.
            if (params.messageRes != 0) {
                content.setText(params.messageRes);
            }
            // When both are set, a non-empty message string wins over messageRes.
            if (!TextUtils.isEmpty(params.message)) {
                content.setText(params.message);
            }
        } else {
            // 没有预制layout，客制化
            layout = inflater.inflate(params.layoutRes, null);
        }

        dialog.setContentView(layout);
        dialog.getWindow().setDimAmount(params.dimAmount);
        dialog.setOnShowListener(params.showListener);
        return dialog;
    }


    @Override
    public void setContentView(@NonNull View view) {
        FrameLayout layout = new FrameLayout(getContext());
        layout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        super.setContentView(layout);
    }

    public CommonDialog(Context context, int gravity) {
        super(context, R.style.mi_gg_common_dialog_style);
        this.gravity = gravity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full width and wrap height, placed at the gravity given to the constructor. Builder
        // defaults that gravity to bottom.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(this.gravity);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }


    @Override
    public void setContentView(int layoutResID) {
        // Goes through the View overload so layouts set by id get the same wrapper.
        View view = LayoutInflater.from(getContext()).inflate(layoutResID, null);
        setContentView(view);
    }


    @Override
    public void show() {
        super.show();
    }


    public static class Builder {
        /**
         * Only the layout and gravity can be set here. Every other DialogParams field keeps its
         * default.
         */
        public DialogParams params;

        public Builder(Context context) {
            params = new DialogParams();
            params.context = context;
        }

        public Builder setContentLayout(@LayoutRes int layoutRes) {
            params.layoutRes = layoutRes;
            return this;
        }

        public Builder setGravity(int gravity) {
            params.gravity = gravity;
            return this;
        }

        public CommonDialog create() {
            return CommonDialog.create(params);
        }
    }


    private static class DialogParams {
        public Context context;
        @StringRes
        public int positiveTextRes = -1;
        @StringRes
        public int negativeTextRes = -1;
        public View.OnClickListener positiveListener;
        public View.OnClickListener negativeListener;
        @ColorRes
        public int positiveColorRes = -1;
        @ColorRes
        public int negativeColorRes = -1;
        @StringRes
        public int titleRes = -1;
        @LayoutRes
        public int layoutRes = -1;
        @StringRes
        public int messageRes;
        public String message;
        public DialogInterface.OnShowListener showListener;
        public float dimAmount;
        @StyleRes
        public int animationRes;
        public int gravity = Gravity.BOTTOM;
    }

}
