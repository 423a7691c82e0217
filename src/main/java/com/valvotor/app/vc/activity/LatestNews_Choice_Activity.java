/*
 * Shows a single-choice list of strings and returns the tapped string to the caller. The caller
 * passes a "type" extra. "student" or "clazz" sets the title and fills the list with five
 * generated labels. A tap sends the string back under "result" with a result code chosen by type,
 * then finishes. Without the extra the screen shows a toast and an empty list with no click
 * handling.
 */
package com.valvotor.app.vc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvotor.app.R;
import com.valvotor.app.vc.adapter.Mine_SelectOneString_Adapter;

import java.util.ArrayList;
import java.util.List;

/**选择界面*/
public class LatestNews_Choice_Activity extends BaseActivity{

	/*Context*/
	private Context context;
	
	/*ViewTop*/
	private TextView tv_topTitle;
	
	/*Views*/
	private List<String> list = new ArrayList<String>();
	private ListView pl_choice_list;
	
	private Mine_SelectOneString_Adapter adapter;
	
	private String typeStr; //传递过来的参数
	
	private final int CLAZZ_REQUEST = 12301; //请求班级
	/**
	 * Passed to setResult as result codes, so the caller tells student and class answers apart by
	 * resultCode rather than RESULT_OK.
	 */
	private final int CLAZZ_RESULT = 12302; //返回班级
	private final int STUDENT_REQUEST = 12303; //请求学生
	private final int STUDENT_RESULT = 12304; //返回学生
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_latestnews_choice);
		context = this;
		initTitle();
		
		initViews();
		
		
	}

	private void initTitle() {
		tv_topTitle = (TextView) findViewById(R.id.tv_topTitle);
	}

	private void initViews() {
		pl_choice_list = (ListView) findViewById(R.id.pl_choice_list);
		adapter = new Mine_SelectOneString_Adapter(context, list);
		pl_choice_list.setAdapter(adapter);
		
		typeStr = getIntent().getStringExtra("type");
		// No item listener is attached on this path, so the list stays empty and taps do nothing.
		if(typeStr == null) {
			Toast.makeText(this, "加载数据出错，请重新打开软件", Toast.LENGTH_SHORT).show();
			tv_topTitle.setText("");
		}else {
			// An empty type matches no case in getChoiceList, so the list stays empty and a tap
			// finishes without a result.
			if("".equals(typeStr)) {
				tv_topTitle.setText("");
				//TODO 分别判断进行不同的加载
				getChoiceList();
			}else{
				// Switching on a null String throws NullPointerException; the null check above
				// keeps null from reaching this switch and the ones in the listener and
				// getChoiceList.
				switch (typeStr) {
				case "student":
					tv_topTitle.setText("选择学生");
					break;
				case "clazz":
					tv_topTitle.setText("选择班级");
					break;
				default:
					break;
				}
				//TODO 分别判断进行不同的加载
				getChoiceList();
			}
			
			
			pl_choice_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					//TODO 分别返回不同的数据
					switch (typeStr) {
					case "student":
						setResult(STUDENT_RESULT,new Intent().putExtra("result", list.get(position)));
						break;
					case "clazz":
						setResult(CLAZZ_RESULT,new Intent().putExtra("result", list.get(position)));
						break;
					default:
						break;
					}
					// For a type other than "student" or "clazz", setResult is never called, so
					// the caller receives RESULT_CANCELED.
					finish();
				}
			});
		}
	}

	/**
	 * 加载列表
	 */
	public void getChoiceList() {
		//TODO 根据typeStr不同加载不同的参数
		switch (typeStr) {
		case "student":
			// Runs for i equal to 1 through 5, adding "孩子1" to "孩子5"; the class branch builds
			// "班级1" to "班级5" the same way.
			for(int i=1;i<6;i++) {
				list.add("孩子"+i);
			}
			adapter.notifyDataSetChanged();
			break;
		case "clazz":
			for(int i=1;i<6;i++) {
				list.add("班级"+i);
			}
			adapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
	}

}
