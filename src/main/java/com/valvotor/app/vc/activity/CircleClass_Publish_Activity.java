/*
 * Lets a teacher write a post for one of their classes, attach photos and publish it to the
 * server. On start it requests the teacher's classes and fills a class picker that defaults to the
 * first one. Photos come from the camera or gallery via startActivityForResult and appear as
 * thumbnail tiles in a flow layout ahead of the add tile. On confirm, each attached photo is
 * uploaded first; once the last one returns, the collected server paths are joined and sent with
 * the text in a single publish request. Closing the screen always returns RESULT_OK with an
 * isChange flag that is true only after a successful publish.
 */
package com.valvotor.app.vc.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.views.flowlayout.FlowLayout;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.valvotor.app.R;
import com.valvotor.app.base.application.MyApplication;
import com.valvotor.app.common.config.Config;
import com.valvotor.app.common.myinterface.MyInterface;
import com.valvotor.app.common.util.DataUtil;
import com.valvotor.app.common.util.FilterPopupView;
import com.valvotor.app.common.util.MyCameraUtil;
import com.valvotor.app.common.util.MyLog;
import com.valvotor.app.common.util.ScaleImageSizeUtil;
import com.valvotor.app.model.bean.Mine_Clazz_Bean;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class CircleClass_Publish_Activity extends BaseActivity implements
		View.OnClickListener {
	private String TAG = "CircleClass_Publish_Activity";
	private TextView tv_topTitle;
	private Button btn_topRight;
	private TextView tv_class;
	private EditText et_inputcontent;
	private RelativeLayout rl_addpicture;// 添加图片布局
	private FlowLayout fl_fabutupian;
	private PopupWindow popupWindow;
	/**
	 * Path the camera is told to write to; it is set before launching the camera and read back in
	 * onActivityResult.
	 */
	private String filepath;
	/**
	 * Screen density, used by getBitmap to size thumbnails at 74 dp.
	 */
	float density;
	/**
	 * Server-side paths returned by each finished upload; publishing starts when its size matches
	 * uploadImagePath.
	 */
	private ArrayList<String> uploadSucessPath = new ArrayList<String>();
	private ArrayList<String> uploadImagePath = new ArrayList<String>();// 待上传的本机图片路径

	private String GradeId = "";// 班级Id

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circleclass_publish);
		if (savedInstanceState != null) {// 拍照时页面被系统重建，找回照片路径
			filepath = savedInstanceState.getString("filepath");
		}
		initTitle();
		initViews();
		initData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Without this, a recreated activity would get the camera result with a null filepath.
		outState.putString("filepath", filepath);
	}

	private void initTitle() {
		tv_topTitle = (TextView) findViewById(R.id.tv_topTitle);
		btn_topRight = (Button) findViewById(R.id.btn_topRight);
		tv_topTitle.setText("发布");
		btn_topRight.setText("确定");
		btn_topRight.setVisibility(View.VISIBLE);
		btn_topRight.setOnClickListener(this);
	}

	private void initViews() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		density = dm.density;
		tv_class=(TextView) findViewById(R.id.tv_class);
		et_inputcontent = (EditText) findViewById(R.id.et_inputcontent);
		rl_addpicture = (RelativeLayout) findViewById(R.id.rl_addpicture);
		fl_fabutupian = (FlowLayout) findViewById(R.id.fl_fabutupian);
		// The "add" tag lets updateDataToServer skip this tile when it gathers image paths from
		// the flow layout's children.
		rl_addpicture.setTag("add");
		rl_addpicture.setOnClickListener(this);
	}

	private void initData() {
		getClazzData();
	}

	/**
	 * Both lists are built together in getClazzData, so index i of one matches index i of the
	 * other; the picker relies on that when it maps a chosen name back to an id.
	 */
	private void updateViews(final ArrayList<Mine_Clazz_Bean> hasClazzList, final ArrayList<String> hasClazzNameList){
		if(hasClazzList.size()==0){
			tv_class.setText("");
		}
		else {
			tv_class.setText(hasClazzNameList.get(0));
			// Preselecting the first class means a publish can proceed without opening the picker;
			// with no classes GradeId stays empty and commitDataToServer refuses.
			GradeId=hasClazzList.get(0).getId();
		}
		tv_class.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasClazzList.size()!= 0) {
					popupWindow = FilterPopupView.getFilterPopupView(CircleClass_Publish_Activity.this, hasClazzNameList, "1",
							R.layout.item_list_single_string,
							R.id.layout_string, R.id.tv_string, new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									tv_class.setText(((TextView) v).getText().toString());
									// The item's tag under R.id.layout_string is read as its
									// position and used to index hasClazzList.
									GradeId=hasClazzList.get((Integer) v.getTag(R.id.layout_string)).getId();
									if (popupWindow != null
											&& popupWindow.isShowing())
										popupWindow.dismiss();
								}
							}, tv_class.getWidth(),
							ViewGroup.LayoutParams.WRAP_CONTENT);
					popupWindow.showAsDropDown(tv_class);
				} else {
					showToast(CircleClass_Publish_Activity.this, "您还没有对应的班级");
				}
			}
		});

	}

	public void ShowPickDialog() {

		final String[] WHICH = { "相机拍照", "手机相册" };

		AlertDialog.Builder builder = new AlertDialog.Builder(this);// 创建对话框构建器
		builder.setTitle("选择");
		builder.setItems(WHICH, new android.content.DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				Intent intent;
				switch (which) {
				case 0:
					if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
						String rootPath = Config.fileInPhone + "/image";
						File file = new File(rootPath);
						if (!file.exists()) {
							file.mkdirs();
						}
						System.out.println("file.exists()=" + file.exists()
								+ "  " + rootPath.toString());
						// A random UUID name keeps each photo from overwriting an earlier one in
						// the same folder.
						filepath = rootPath + "/" + UUID.randomUUID().toString() + ".jpg";
						intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(new File(filepath)));
						startActivityForResult(intent, MyCameraUtil.Camera);
					} else {
						if (CircleClass_Publish_Activity.this != null) {
							Toast.makeText(CircleClass_Publish_Activity.this, "未挂载SD卡，不能通过相机拍照获取图片",
									Toast.LENGTH_SHORT).show();
							return;
						}
					}
					break;

				default:
					intent = new Intent(Intent.ACTION_PICK);
					intent.setType("image/*");
					startActivityForResult(intent, MyCameraUtil.Picture);

					break;
				}
			}
		});
		builder.show();

	}

	/**
	 * Inserting at index 0 keeps the add tile last. Each tile is tagged with its local image path,
	 * which updateDataToServer later reads back for upload.
	 */
	private void addImaview(String imagepath) {
		View Rl_imageView = LayoutInflater.from(CircleClass_Publish_Activity.this).inflate(R.layout.custom_circleclass_publishaddpic,null);
		final ImageView iv_image = (ImageView)Rl_imageView.findViewById(R.id.iv_image);
		ImageView iv_chacha = (ImageView)Rl_imageView.findViewById(R.id.iv_chacha);
		iv_image.setImageBitmap(getBitmap(imagepath));
		Rl_imageView.setTag(imagepath);
		iv_chacha.setTag("images");
		iv_chacha.setOnClickListener(this);
		fl_fabutupian.addView(Rl_imageView, 0);
		// Ten children means nine photos plus the add tile, so the add tile is hidden to cap
		// attachments at nine; hiding it with GONE keeps it a child, so the count stays correct.
		if (fl_fabutupian.getChildCount() == 10) {
			rl_addpicture.setVisibility(View.GONE);
		}
	}


	/**
	 * Reads only the image bounds first, then decodes with a sample size that is the smaller of
	 * the width and height ratios to 74 dp. For example, at density 2 the target is 148 px, and a
	 * 1000x600 image gives ratios 6 and 4, so inSampleSize is 4 and it decodes at about 250x150.
	 */
	private Bitmap getBitmap(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if ((opts.outWidth > 74 * density || opts.outHeight > 74 * density)) {
			if ((opts.outWidth / (int) (74 * density))
					- (opts.outHeight / (int) (74 * density)) > 0) {
				opts.inSampleSize = opts.outHeight / (int) (74 * density);
			} else {

				opts.inSampleSize = opts.outWidth / (int) (74 * density);
			}
		}
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case MyCameraUtil.Picture: {
				// Gallery results may be content URIs, resolved to a file path through the
				// MediaStore DATA column, or file URIs, whose path is used directly.
				if (data.getData().getScheme().equals("content")) {
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					Cursor cursor = getContentResolver().query(data.getData(),
							filePathColumn, null, null, null);
					cursor.moveToFirst();
					if (!CircleClass_Publish_Activity.this.isFinishing()) {
						addImaview(cursor.getString(0));
					}
					cursor.close();
				} else if (data.getData().getScheme().equals("file")) {
					if (!CircleClass_Publish_Activity.this.isFinishing()) {
						addImaview(data.getData().getPath());
					}
				}
			}
				break;
			case MyCameraUtil.Camera: {
				if (!CircleClass_Publish_Activity.this.isFinishing()) {
					addImaview(filepath);
				}
			}
				break;
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_addpicture: {
			ShowPickDialog();
		}
			break;
		case R.id.btn_topRight: {
			// Any text holding the substring "null" is rejected, including words such as
			// "nullable".
			if (et_inputcontent.getText().toString().contains("null")) {
				showToast(this, "发布内容不能包含null字段。");
			} else {
				commitDataToServer(GradeId,et_inputcontent
						.getText().toString());
			}

		}
			break;

		default:
			// Remaining clicks come from the close icons on photo tiles, tagged "images" in
			// addImaview.
			String Tag = (String) v.getTag();
			if ("images".equals(Tag)) {
				// The close icon sits two levels inside the inflated tile, so its grandparent is
				// the tile to remove.
				fl_fabutupian.removeView((View) v.getParent().getParent());
				// Nine children after removal means the cap was just left, so the add tile is
				// shown again.
				if (fl_fabutupian.getChildCount() == 9) {
					rl_addpicture.setVisibility(View.VISIBLE);
				}
			}
			break;
		}
	}

	/**
	 * Checks run on the UI thread and the progress dialog is shown before the upload work moves to
	 * a background thread.
	 */
	public void commitDataToServer(final String gradeId,final String content) {
		if("".equals(gradeId)){
			showToast(this, "请选择班级");
		}else {
			if (DataUtil.isnotnull(content)) {
				showDlg();
				new Thread(new Runnable() {

					@Override
					public void run() {
						updateDataToServer(gradeId,content);

					}
				}).start();
			} else {
				showToast(this, "请填写发布信息");
			}
		}
	}

	/**
	 * Both lists are cleared so a retry after a failed attempt does not count old results. A
	 * single child is the add tile alone, so the post is published without images.
	 */
	private void updateDataToServer(String gradeId,String content) {
		uploadSucessPath.clear();
		uploadImagePath.clear();
		if (1 == fl_fabutupian.getChildCount()) {
			publishCircleClass(gradeId,content, null);
		} else {
			for (int i = 0; i < fl_fabutupian.getChildCount(); i++) {
				String Tag = (String) fl_fabutupian.getChildAt(i).getTag();
				if (!"add".equals(Tag.toString())) {
					uploadImagePath.add(Tag);
				}
			}

			for (int i = 0; i < uploadImagePath.size(); i++) {
				uploadImage(gradeId,content, uploadImagePath.get(i));
			}
		}
	}


	@Override
	public void onBackPressed() {
		settingResult();
		super.onBackPressed();
	}

	/**
	 * Set only after a successful publish and passed back to the caller in every result.
	 */
	private boolean isChange = false;

	@Override
	public void onTitleLeft(View v) {
		settingResult();
		finish();
	};

	/**
	 * Called on back press, title-left press and successful publish, so the caller always receives
	 * RESULT_OK and reads isChange to learn whether anything was posted.
	 */
	private void settingResult() {
		Intent data = new Intent();
		data.putExtra("isChange", isChange);
		setResult(RESULT_OK, data);
	}

	/**
	 * 上传图片
	 * 
	 * @param filePath
	 */
	public void uploadImage(final String gradeId,final String content,String filePath) {
		// The file is first passed through compressBitmap with 1024 by 1024 bounds, and the
		// resulting file is what gets uploaded.
		RequestParams params = new RequestParams();
		params.addBodyParameter("file", new File(ScaleImageSizeUtil
				.compressBitmap(this, filePath, 1024, 1024, false)),
				"multipart/form-data");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, MyInterface.FILE_UPLOAD_BY_BYTE,
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(responseInfo.result
									.toString());
							String message;
							// Status "10001" is treated as success here and in the other two
							// requests.
							if (jsonObject.getString("status").equals(
									"10001")) {
								JSONObject data = jsonObject
										.getJSONObject("data");
								String path = data.getString("path");
								uploadSucessPath.add(data.getString("path"));
								// Uploads finish in any order; only the response that brings the
								// count up to the number of pending images triggers the publish.
								// For example, server paths a and b build "a,b," and trimming
								// gives "a,b".
								if (uploadSucessPath.size() == uploadImagePath
										.size()) {
									StringBuffer pathSB = new StringBuffer();
									pathSB.append("");
									for (int i = 0; i < uploadSucessPath.size(); i++) {
										pathSB.append(uploadSucessPath.get(i));
										pathSB.append(",");
									}
									if(pathSB.toString().endsWith(",")) {
										 path = pathSB.toString().substring(0,pathSB.toString().length() - 1);
									}
									publishCircleClass(gradeId,content, path);

								}
							} else {
								// On a server error the dialog closes and nothing is published,
								// even if other uploads succeed later.
								closeDlg();
								message = jsonObject.getString("msg");
								showToast(CircleClass_Publish_Activity.this,
										message);
							}
						} catch (Exception e) {
							closeDlg();
							e.printStackTrace();
							showToast(CircleClass_Publish_Activity.this,
									e.toString());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						closeDlg();
						showToast(CircleClass_Publish_Activity.this, "图片上传失败");
					}
				});
	}

	/**
	 * 发布圈子到服务器
	 * 
	 * @param path
	 */
	public void publishCircleClass(final String gradeId,final String content,String path) {

		RequestParams params = new RequestParams();
		params.addBodyParameter("userType", "teacher");
		params.addBodyParameter("userId", MyApplication.myApplication
				.getTeacherUser().getInfo().getId());
		params.addBodyParameter("content", content);
		// The path field is sent only when images were uploaded; the text-only route passes null.
		if (DataUtil.isnotnull(path)) {
			params.addBodyParameter("path", path);
		}
		params.addBodyParameter("gradeId", gradeId);
		MyLog.i("url", MyInterface.CLASS_CIRCLE_PUBLISH
				+ "?userType=teacher"
				+ "&userId="
				+ MyApplication.myApplication.getTeacherUser().getInfo().getId()
				+ "&content=" + content + "&gradeId=" + gradeId);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				MyInterface.CLASS_CIRCLE_PUBLISH, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Closing here also ends the dialog opened in commitDataToServer, which
						// stays up through all uploads.
						closeDlg();
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(responseInfo.result
									.toString());
							MyLog.i("json", responseInfo.result.toString());
							String message;
							if (jsonObject.getString("status").equals(
									"10001")) {
								showToast(CircleClass_Publish_Activity.this,
										"发布消息成功");
								isChange = true;
								settingResult();
								// Marking the change and setting the result before finishing
								// ensures the caller sees isChange true.
								finishMySelf(CircleClass_Publish_Activity.this);
							} else {
								message = jsonObject.getString("msg");
								showToast(CircleClass_Publish_Activity.this,
										message);
							}
						} catch (Exception e) {
							e.printStackTrace();
							showToast(CircleClass_Publish_Activity.this,
									e.toString());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						closeDlg();
						showToast(CircleClass_Publish_Activity.this, msg);
					}
				});
	}

	/**
	 * 获取班级数据
	 */
	private void getClazzData() {
		showDlg();
		RequestParams params = new RequestParams();
		params.addBodyParameter("teacherId", MyApplication
				.myApplication.getTeacherUser().getInfo().getId());
		HttpUtils http = new HttpUtils();
		showDlg();
		http.send(HttpRequest.HttpMethod.POST,
				MyInterface.SEARCH_GRADE, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						closeDlg();
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(responseInfo.result
									.toString());
							String message;
							if (jsonObject.getString("status").equals(
									"10001")) {
								JSONArray gradeArray = jsonObject.getJSONObject(
										"data").getJSONArray("grades");
								ArrayList<Mine_Clazz_Bean> hasClazzList = new ArrayList<Mine_Clazz_Bean>();
								ArrayList<String> hasClazzNameList = new ArrayList<String>();
								// Each grade becomes a bean plus its name at the same index, so
								// both lists stay aligned.
								for (int i = 0; i < gradeArray.length(); i++) {
									JSONObject obj = gradeArray.getJSONObject(i);

									Mine_Clazz_Bean bean = new Mine_Clazz_Bean();
									bean.setName(obj.getString("name"));
									bean.setId(obj.getString("id"));
									hasClazzList.add(bean);
									hasClazzNameList.add(bean.getName());
								}
								updateViews(hasClazzList, hasClazzNameList);

							} else {
								message = jsonObject.getString("msg");
								showToast(CircleClass_Publish_Activity.this,
										message);
							}
						} catch (Exception e) {
							e.printStackTrace();
							showToast(CircleClass_Publish_Activity.this,
									e.toString());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						closeDlg();
						showToast(CircleClass_Publish_Activity.this, msg);
					}
				});
	}
}
