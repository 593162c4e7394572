/*
 * Collects an area ID and X/Y bounds, checks them, and hands them as strings to a PeriodListener.
 * On confirm, each of the four bound fields must first match a signed-decimal pattern. Then, only
 * when a listener is set, the values are parsed and kept within -6 to 6, each minimum must be
 * strictly below its maximum, and with type 1 the Y bounds may not be negative. Z is not read from
 * the dialog: every callback gets "-6.0" and "6.0". The views are looked up in onCreate, so
 * onClick relies on the dialog having been shown first.
 */
package com.elvitix.hlkradartool.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.elvitix.hlkradartool.R;

public class LD6002SetAreaDialog extends Dialog implements View.OnClickListener {
    private EditText xMinEditText;
    private EditText xMaxEditText;

    private EditText yMinEditText;

    private EditText yMaxEditText;

    private EditText zMinEditText;

    private EditText zMaxEditText;
    private EditText areaIDEdit;
    private PeriodListener listener;
    /**
     * Picks extra validation in onClick: 1 requires both Y bounds to be zero or positive. The two
     * shorter constructors leave it at 0.
     */
    private int type;

    Context context;

    public LD6002SetAreaDialog(Context context) {
        super(context);
        this.context = context;
    }

    public LD6002SetAreaDialog(Context context, PeriodListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
    }

    public LD6002SetAreaDialog(Context context, int themeResId, int type, PeriodListener listener) {
        super(context, themeResId);
        this.context = context;
        this.type = type;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ld6002_set_area_dialog);

        areaIDEdit = findViewById(R.id.area_id_edit);

        xMinEditText = findViewById(R.id.x_min_edit);
        xMaxEditText = findViewById(R.id.x_max_edit);
        yMinEditText = findViewById(R.id.y_min_edit);
        yMaxEditText = findViewById(R.id.y_max_edit);
        zMinEditText = findViewById(R.id.z_min_edit);
        zMaxEditText = findViewById(R.id.z_max_edit);
        findViewById(R.id.cancel_btn).setOnClickListener(this);
        findViewById(R.id.confirm_btn).setOnClickListener(this);

    }

    /**
     * Replaces any filters already on editText with one filter. That filter judges each edit by
     * the text it would produce: returning "" drops the typed input and returning null keeps it.
     */
    public void setInputFilter(EditText editText) {
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Rebuilds the text as it would look after the edit. For example, dest "1.5" with
                // "." typed at the end gives "1.5.", which the two-dot pattern rejects.
                String finalStr = dest.toString().substring(0, dstart) + source.toString() + dest.toString().substring(dend);
                // A lone sign or dot is refused only while it would be the whole text, so "-"
                // cannot be typed first, but "-3" can be entered by typing "3" and then inserting
                // "-" before it.
                if (finalStr.equals("+") || finalStr.equals(".") || finalStr.equals("-")) {//不能只输入一个 +、. 或 -
                    return "";
                } else if (finalStr.matches(".*\\..*\\..*")) {//只能输入一个点
                    return "";
                } else {//任意数字都满足格式
                    return null;
                }
            }
        };
        editText.setFilters(filters);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancel_btn) {
            dismiss();
        } else if (v.getId() == R.id.confirm_btn) {

            // The pattern takes an optional sign followed either by digits with an optional dot
            // and fraction, or by a dot and digits. "12", "-3." and "+.5" pass, while "", "-" and
            // "." fail, so an empty field stops here with a toast.
            if (!xMinEditText.getText().toString().matches("[-+]?(\\d+\\.?\\d*|\\d*\\.\\d+)")) {
                Toast.makeText(context, context.getString(R.string.qingshuru_youxiaode_zhi), Toast.LENGTH_SHORT).show();
                return;
            }
            if (!xMaxEditText.getText().toString().matches("[-+]?(\\d+\\.?\\d*|\\d*\\.\\d+)")) {
                Toast.makeText(context, context.getString(R.string.qingshuru_youxiaode_zhi), Toast.LENGTH_SHORT).show();
                return;
            }
            if (!yMinEditText.getText().toString().matches("[-+]?(\\d+\\.?\\d*|\\d*\\.\\d+)")) {
                Toast.makeText(context, context.getString(R.string.qingshuru_youxiaode_zhi), Toast.LENGTH_SHORT).show();
                return;
            }
            if (!yMaxEditText.getText().toString().matches("[-+]?(\\d+\\.?\\d*|\\d*\\.\\d+)")) {
                Toast.makeText(context, context.getString(R.string.qingshuru_youxiaode_zhi), Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                double aDouble = Double.parseDouble(xMinEditText.getText().toString());
                double aDouble2 = Double.parseDouble(xMaxEditText.getText().toString());
                double aDouble1 = Double.parseDouble(yMinEditText.getText().toString());
                double aDouble3 = Double.parseDouble(yMaxEditText.getText().toString());

            } catch (NumberFormatException e) {
                Toast.makeText(context, context.getString(R.string.qingshuru_youxiaode_zhi), Toast.LENGTH_SHORT).show();
            }
            // All range checks and the callback sit inside this block, so with no listener a valid
            // confirm leaves the dialog open.
            if (listener != null) {
                String xMin = xMinEditText.getText().toString().isEmpty() ? "0" : xMinEditText.getText().toString();
                String xMax = xMaxEditText.getText().toString().isEmpty() ? "0"  : xMaxEditText.getText().toString();
                String yMin = yMinEditText.getText().toString().isEmpty() ? "0"  : yMinEditText.getText().toString();
                String yMax = yMaxEditText.getText().toString().isEmpty() ? "0"  : yMaxEditText.getText().toString();
                String zMin = "-6.0";
                String zMax = "6.0";
                double xMinValue = Double.parseDouble(xMin);
                double xMaxValue = Double.parseDouble(xMax);
                double yMinValue = Double.parseDouble(yMin);
                double yMaxValue = Double.parseDouble(yMax);
                double zMinValue = Double.parseDouble(zMin);
                double zMaxValue = Double.parseDouble(zMax);
                // With type 1, a Y minimum of "-1" stops here with the non-negative message before
                // the general range checks run.
                if (type == 1) {
                    if (yMinValue < 0 || yMaxValue < 0) {
                        Toast.makeText(context, context.getString(R.string.y_not_less_than_0), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // The limits are inclusive, so 6 and -6 are accepted. A value of 7 in either X
                // field stops here before the min/max order is checked.
                if (xMinValue > 6 || xMaxValue > 6) {
                    Toast.makeText(context, context.getString(R.string.x_max_not_greater_than_6), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (xMinValue < -6 || xMaxValue < -6) {
                    Toast.makeText(context, context.getString(R.string.x_max_not_less_than_6), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (yMinValue > 6 || yMaxValue > 6) {
                    Toast.makeText(context, context.getString(R.string.y_max_not_greater_than_6), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (yMinValue < -6 || yMaxValue < -6) {
                    Toast.makeText(context, context.getString(R.string.y_max_not_less_than_6), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Equal bounds are refused too: an X minimum of 2 with an X maximum of 2 shows
                // this toast.
                if (xMinValue >= xMaxValue) {
                    Toast.makeText(context, context.getString(R.string.x_min_max_not_equal), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (yMinValue >= yMaxValue) {
                    Toast.makeText(context, context.getString(R.string.y_min_max_not_equal), Toast.LENGTH_SHORT).show();
                    return;
                }

                // The dialog closes before the callback runs. The bound strings go out as typed
                // (for example "+.5", not normalized), and the area ID is passed without any
                // check, so it may be empty.
                dismiss();
                listener.refreshListener(areaIDEdit.getText().toString(), xMin, xMax, yMin, yMax, zMin, zMax);
            }
        }
    }

    public interface PeriodListener {
        void refreshListener(String areaID, String xMin, String xMax, String yMin, String yMax, String zMin, String zMax);
    }
}
