/*
 * Lets a teacher send free-text feedback. The confirm button checks that the text is non-empty and
 * posts it, with the teacher's id, to the Feedback endpoint. On status 10001 it shows a success
 * message and closes. Any other status shows the server's msg, and a network failure shows a fixed
 * connection-error message instead of the library's text.
 */
package com.valvotor.app.vc.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.valvotor.app.R;
import com.valvotor.app.base.application.MyApplication;
import com.valvotor.app.common.myinterface.MyInterface;
import com.valvotor.app.common.util.DataUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 *
 */
public class Mine_Feedback_Activity extends BaseActivity implements OnClickListener{
	private TextView tv_topTitle;//顶部title
	private Context context;
	private Button btn_confirm;
	private EditText et_input;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_feedback);
        context = this;
        //初始化标题相关
        initTitle();
        //初始化视图
        initView();
    }
	
	private void initTitle(){
		tv_topTitle = (TextView)findViewById(R.id.tv_topTitle);
		tv_topTitle.setText("意见反馈");
	}
	private void initView(){
		et_input= (EditText)findViewById(R.id.et_input);
		btn_confirm = (Button)findViewById(R.id.btn_confirm);
		btn_confirm.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			// Empty input, as judged by DataUtil.isnotnull, only prompts; nothing is sent.
			if(!DataUtil.isnotnull(et_input.getText().toString())){
				showToast(Mine_Feedback_Activity.this, "请输入反馈内容");
			}else{
				commitFeedback(et_input.getText().toString());
			}
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * 提交反馈内容
	 * @param content 反馈内容
	 * status 10001：成功
	 */
	private void commitFeedback(String content){
		showDlg();
		RequestParams params = new RequestParams();
		// The teacher id comes from the user stored in MyApplication.
		params.addBodyParameter("teacherId",MyApplication.myApplication.getTeacherUser().getInfo().getId());
		params.addBodyParameter("content",content);
		HttpUtils http=new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, MyInterface.Feedback,params, 
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						closeDlg();
						try {
							JSONObject resultJson = new JSONObject(responseInfo.result.toString());
							// Status arrives as a string and is compared as a number, so "10001"
							// counts as success.
							int status = Integer.valueOf(resultJson.getString("status"));
							if(status==10001){
								showToast(Mine_Feedback_Activity.this, "提交成功");
								finishMySelf(Mine_Feedback_Activity.this);
							}else{
								showToast(Mine_Feedback_Activity.this, resultJson.getString("msg"));
							}
						} catch (JSONException e) {
							// JSON errors are caught here and their text is shown as a toast.
							e.printStackTrace();
							showToast(Mine_Feedback_Activity.this, e.toString());
						}
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						closeDlg();
						// The library's msg is not shown; the user always sees the same network
						// hint.
						showToast(Mine_Feedback_Activity.this, "连接服务器失败，请检查你的网络");
					}
				});
	}



}
