/*
 * Compound view for taking queue numbers. It inflates one layout holding a person-count field, a
 * mobile field, a search field with a single-choice tag list, and a digit keypad grid that types
 * into whichever field has focus. Button clicks validate the fields and then report to a
 * NumberOperListener set by the caller. setSearchView switches between search mode and take-number
 * mode, and setClerktype decides which buttons show and how strict the mobile check is. Mobile
 * rules also depend on system parameters read from Preferences at click time.
 */
package com.zalrilio.hquc.view.numview;

import android.content.Context;
import android.os.Build;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lib.view.flowlayout.FlowLayout;
import com.lib.view.flowlayout.TagAdapter;
import com.lib.view.flowlayout.TagFlowLayout;
import com.zalrilio.hquc.R;
import com.zalrilio.hquc.activity.model.SystemParamInfo;
import com.zalrilio.hquc.activity.model.TableTypeInfoModel;
import com.zalrilio.hquc.utils.Preferences;
import com.zalrilio.hquc.utils.Toaster;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NumberView extends LinearLayout implements View.OnClickListener
{
    private TagFlowLayout tagFlowLayout;

    private Context context;
    private View searchLayout;
    private View takeNumberLayout;
    private View inputNumberLayout;
    private EditText searchEdit;
    private EditText personEdit;
    private EditText mobileEdit;
    private GridView numberGrid;

    private TextView takeNumButton;
    private TextView autoTakeNumButton;
    private TextView searchButton;

    /**
     * Set only by tapping a tag in search mode; a search is refused while it is null.
     */
    private TableTypeInfoModel selectedType;

    private NumberOperListener listener;

    /**
     * Set through setClerktype. The value "S" relaxes the mobile check on take-number and may
     * enable the auto-take button.
     */
    private String clerkType;

    public NumberView(Context context)
    {
        super(context);
        init(context);
    }
    public NumberView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }
    public NumberView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Views are bound before the keypad is set up because setupKeypad attaches its adapter to the
     * grid found in bindViews.
     */
    private void init(Context context){
        this.context = context;
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(View.inflate(context, R.layout.take_number_main_layout, null), params);
        bindViews();
        setupKeypad();
    }

    private void bindViews(){
        tagFlowLayout = (TagFlowLayout) findViewById(R.id.id_flowlayout);

        searchLayout = findViewById(R.id.ll_search);
        takeNumberLayout = findViewById(R.id.ll_take_number_view);
        inputNumberLayout = findViewById(R.id.ll_input_number);

        searchEdit = (EditText) findViewById(R.id.ed_search);

        personEdit = (EditText) findViewById(R.id.ed_person);
        mobileEdit = (EditText) findViewById(R.id.ed_mobile);

        numberGrid = (GridView) findViewById(R.id.gridList);

        takeNumButton = (TextView) findViewById(R.id.tv_take_num);
        takeNumButton.setOnClickListener(this);
        autoTakeNumButton = (TextView) findViewById(R.id.tv_auto_take_num);
        autoTakeNumButton.setOnClickListener(this);
        searchButton = (TextView) findViewById(R.id.tv_search);
        searchButton.setOnClickListener(this);

        // The soft keyboard is suppressed on all three fields, so input comes from the keypad
        // grid.
        disableSoftInput(personEdit);
        disableSoftInput(mobileEdit);
        disableSoftInput(searchEdit);

        // Starts in take-number mode. This must run after the fields above are bound, since it
        // toggles their layouts.
        setSearchView(false);
    }

    private void setupKeypad(){
        NumberGridAdapter numberGridAdapter = new NumberGridAdapter(context);
        numberGrid.setAdapter(numberGridAdapter);
        // The same list backs the adapter and the click handler, so a clicked position maps
        // straight to its key among these twelve.
        final List<String> keypadList = new ArrayList<String>();
        keypadList.add("1");
        keypadList.add("2");
        keypadList.add("3");
        keypadList.add("删除");
        keypadList.add("4");
        keypadList.add("5");
        keypadList.add("6");
        keypadList.add("清空");
        keypadList.add("7");
        keypadList.add("8");
        keypadList.add("9");
        keypadList.add("0");
        numberGridAdapter.setItems(keypadList);
        numberGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // A key goes to the first focused field in this order; if none of the three has
                // focus, the key is ignored.
                if(personEdit.hasFocus()){
                    applyKey(personEdit, keypadList.get(position));
                }else if(mobileEdit.hasFocus()){
                    applyKey(mobileEdit, keypadList.get(position));
                }else if(searchEdit.hasFocus()){
                    applyKey(searchEdit, keypadList.get(position));
                }
            }
        });
    }


    /**
     * Edits at the cursor. "清空" empties the field, "删除" removes the one character before the
     * cursor, and any other key is inserted at the cursor.
     */
    public void applyKey(EditText editText, String keychar){
        if("清空".equals(keychar)){
            editText.setText("");
        }else if("删除".equals(keychar)){
            int index = editText.getSelectionStart();
            // The start is clamped at 0. For example, with the cursor at 3 in "1234" this deletes
            // range 2 to 3, leaving "124", while a cursor at 0 deletes nothing.
            editText.getText().delete(index - 1 <= 0 ? 0 : index - 1, index);
        }else{
            int index = editText.getSelectionStart();
            editText.getText().insert(index , keychar);
        }
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId()){
            case R.id.tv_take_num:
                // A person count is required in every case before any mobile check.
                if(TextUtils.isEmpty(personEdit.getText().toString())){
                    Toaster.show(context, "顾客人数不能为空");
                    return;
                }
                // For other clerk types and other person values, the mobile is checked only when
                // system params are stored and say a mobile is needed; it must then be present and
                // pass isValidMobile. Without stored params, no mobile check happens here.
                if(!"S".equals(clerkType) && !"111589".equals(personEdit.getText().toString())){
                    Object object = Preferences.getInstance().getObject("SP_SYSTEM_PARAMS");
                    if(object != null && object instanceof SystemParamInfo){
                        SystemParamInfo systemParamInfo = (SystemParamInfo) object;
                        boolean needMobile = systemParamInfo.isNeedMobileNumber();
                        if(needMobile && TextUtils.isEmpty(mobileEdit.getText().toString())){
                            Toaster.show(context, "手机号码不能为空");
                            return;
                        }
                        if (needMobile && !isValidMobile(mobileEdit.getText().toString())){
                            Toaster.show(context, "手机号码输入不合法");
                            return;
                        }
                    }

                }else{
                    //我们的专用取号号码，也需要校验输入的正确性
                    if (!TextUtils.isEmpty(mobileEdit.getText().toString()) && !isValidMobile(mobileEdit.getText().toString())){
                        Toaster.show(context, "手机号码输入不合法");
                        return;
                    }
                }
                // With no listener set, a take-number click that passes validation does nothing.
                if(listener != null){
                    listener.onTakeNumberWithClerk(personEdit.getText().toString(), mobileEdit.getText().toString(), clerkType);
                }

                break;
            case R.id.tv_search:
                if(selectedType == null){
                    Toaster.show(context, "请选择队列");
                    return;
                }
                if(TextUtils.isEmpty(searchEdit.getText().toString())){
                    Toaster.show(context, "请输入号码数字部分或者手机号");
                    return;
                }
                if(listener != null){
                    // The search passes selectedType.c_ncode, while the tags display c_ntype.
                    listener.onSearch(selectedType.c_ncode, searchEdit.getText().toString());
                }
                break;
            case R.id.tv_auto_take_num:
                if(listener != null){
                    listener.onAutoTakeNumber();
                }
                break;
        }
    }

    /**
     * Switching without a list keeps whatever tags were set before.
     */
    public void setSearchView(boolean isShow){
       setSearchView(isShow, null);
    }

    public void setSearchView(boolean isShow,final List<TableTypeInfoModel> typeList){
        // Search mode shows the search layout and hides both the take-number and input layouts;
        // take-number mode does the reverse.
        searchLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);

        takeNumberLayout.setVisibility(isShow ? View.GONE : View.VISIBLE);

        inputNumberLayout.setVisibility(isShow ? View.GONE : View.VISIBLE);

        // Tags are rebuilt only when showing search mode with a list. The selection is not reset
        // here, so selectedType can still refer to an entry from an earlier list.
        if(isShow && typeList != null){
            final LayoutInflater inflater = LayoutInflater.from(context);
            tagFlowLayout.setAdapter(new TagAdapter<TableTypeInfoModel>(typeList)
            {
                @Override
                public View getView(FlowLayout parent, int position, TableTypeInfoModel tableType)
                {
                    TextView textView = (TextView) inflater.inflate(R.layout.tag_flow_tv,
                            tagFlowLayout, false);
                    textView.setText(tableType.c_ntype);
                    return textView;
                }
            });
            // At most one tag can be selected, matching the single selectedType field.
            tagFlowLayout.setMaxSelectCount(1);

            tagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener()
            {
                @Override
                public boolean onTagClick(View view, boolean selected, int position, FlowLayout parent)
                {
                    // When selected is true, the entry at index position of typeList becomes the selection.
                    // Otherwise the selection is cleared, so a later search is refused.
                    selectedType = null;
                    if(selected){
                        selectedType = typeList.get(position);
                    }else{
                        selectedType = null;
                    }
                    return false;
                }
            });
        }

    }

    public void setNumberOperListener(NumberOperListener numberOperListener){
        this.listener = numberOperListener;
    }

    /**
     * Both branches show the take-number button. Only clerk type "S" may show the auto-take
     * button, and only when stored system params support it; the inputs are then cleared.
     */
    public void setClerktype(Context context, String clerktype)
    {
        this.clerkType = clerktype;

        if ("S".equals(clerkType))
        {
            takeNumButton.setVisibility(View.VISIBLE);
            Object object = Preferences.getInstance().getObject("SP_SYSTEM_PARAMS");
            if(object != null && object instanceof SystemParamInfo){//是否显示自动取号按钮
                SystemParamInfo systemParamInfo = (SystemParamInfo) object;
                boolean needAutoTakeNumber = systemParamInfo.isSupportAutoTakeNumber();
                autoTakeNumButton.setVisibility(needAutoTakeNumber ? View.VISIBLE : View.GONE);
            }else{//默认不显示自动取号按钮
                autoTakeNumButton.setVisibility(View.GONE);
            }
            clearInputs();
        }else{
            takeNumButton.setVisibility(View.VISIBLE);
            autoTakeNumButton.setVisibility(View.GONE);
        }
    }


    /**
     * On API 10 and below the field gets no input type. On newer versions
     * setShowSoftInputOnFocus(false) is called by reflection, and any exception is swallowed, so
     * the field then keeps its default keyboard behaviour.
     */
    public void disableSoftInput (EditText editText){
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1){
            editText.setInputType(InputType.TYPE_NULL);
        }else {
            try {
                Method method = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
                method.setAccessible(true);
                method.invoke(editText, false);
            }catch (Exception e){
            }
        }
    }

    /**
     * Accepts exactly eleven digits 0 to 9, since matches() needs the whole string to fit.
     * "12345678901" passes, while "1234567890" and "1234567890a" fail. Any exception while
     * matching yields false.
     */
    public static boolean isValidMobile(String mobile)
    {
        boolean result = false;

        Pattern p;
        Matcher m;
        //验证手机号
        String regex = "[0-9]{11}$";
        try
        {
            p = Pattern.compile(regex);
            m = p.matcher(mobile);
            result = m.matches();
        }catch (Exception e)
        {

        }

        return result;
    }


    /**
     * Focus moves to the person field so the next keypad taps go there.
     */
    public void clearInputs(){
        mobileEdit.setText("");
        personEdit.setText("");
        personEdit.setFocusable(true);
        personEdit.setFocusableInTouchMode(true);
        personEdit.requestFocus();
    }
}
