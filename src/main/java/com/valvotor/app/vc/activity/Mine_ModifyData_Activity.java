/*
 * Lets a teacher change their avatar and the set of classes they belong to, then saves both to the
 * server. On creation, two parallel POST requests fill a list of classes not yet joined (shown
 * through a single-choice popup on tv_clazz) and a list of joined classes (shown in lv_clazz via
 * the adapter). Add and delete move entries between these lists only after both loads have
 * succeeded. Confirm uploads a newly picked photo first if there is one, then sends the joined
 * class ids with the logo path. Only after the server accepts does it update the cached teacher
 * info and close the page.
 */
package com.valvotor.app.vc.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.common.views.circleimageview.CircleImageView;
import com.common.views.imagloader.ImagLoader;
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
import com.valvotor.app.vc.adapter.Mine_Clazz_Adapter;
import com.valvotor.app.vc.dialog.BeSureDialog;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 文件描述：个人中心修改个人资料页面
 */
public class Mine_ModifyData_Activity extends BaseActivity implements View.OnClickListener {

    private TextView tv_topTitle;
    private CircleImageView iv_head;
    private ListView lv_clazz;
    private TextView tv_clazz;
    private TextView tv_name;
    private Button btn_add;
    private Button btn_confirm;
    private Context context;
    /**
     * Set when the "not joined" list request returns the success status; add and delete are
     * refused until both this flag and JoinClassLoadSuccess are true.
     */
    private boolean notJoinClassLoadSuccess;
    private boolean JoinClassLoadSuccess;
    /**
     * Used for the pick dialog and again in onActivityResult to turn the returned intent into a
     * file path and bitmap.
     */
    private MyCameraUtil myCameraUtil;
    /**
     * Local path of a newly picked photo; stays null until a pick succeeds, and then confirm skips
     * the upload.
     */
    private String imgPath;
    private PopupWindow popupWindow;
    private ArrayList<Mine_Clazz_Bean> notJoinClazzList = new ArrayList<>();
    /**
     * Parallel to notJoinClazzList: every add and remove touches both at the same index, so pos
     * addresses the same class in each.
     */
    private ArrayList<String> notJoinClazzNameList = new ArrayList<>();
    /**
     * Passed to the adapter, so every change here must be followed by updateJoinClass to be shown.
     */
    private ArrayList<Mine_Clazz_Bean> hasJoinClazzList = new ArrayList<>();
    private Mine_Clazz_Adapter adapter;
    /**
     * Index into the "not joined" lists of the class shown in tv_clazz, or -1 when that list is
     * empty.
     */
    private int pos = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_modifydata);
        context = this;
        // initView must run before initData, because the network callbacks started there use
        // adapter and tv_clazz.
        initTitle();
        initView();
        initData();

    }

    // 初始化标题栏
    private void initTitle() {
        tv_topTitle = (TextView) findViewById(R.id.tv_topTitle);
        tv_topTitle.setText("修改资料");
    }

    // 初始化控件
    private void initView() {
        iv_head = (CircleImageView) findViewById(R.id.iv_head);
        lv_clazz = (ListView) findViewById(R.id.lv_clazz);
        tv_clazz = (TextView) findViewById(R.id.tv_clazz);
        tv_name = (TextView) findViewById(R.id.tv_name);
        btn_add = (Button) findViewById(R.id.btn_add);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        btn_add.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);

        adapter = new Mine_Clazz_Adapter(context, hasJoinClazzList, new Mine_Clazz_Adapter.IDeleteClazz() {

            @Override
            public void onClickDelete(final int position) {
                // The confirmation text depends on whether the row is the teacher's headmaster
                // class, and is worked out before the list changes.
                BeSureDialog dialog = new BeSureDialog(context, getDeleteTips(position));
                dialog.setOnSelected(new BeSureDialog.OnSelected() {
                    @Override
                    public void onSureSelected() {
                        // 点击确定
                        if (notJoinClassLoadSuccess && JoinClassLoadSuccess) {
                            if (hasJoinClazzList.size() > position) {

                                // The removed class is appended to the end of the "not joined"
                                // lists, and updateViews then resets the selection to their first
                                // entry.
                                notJoinClazzList.add(hasJoinClazzList.get(position));
                                notJoinClazzNameList.add(hasJoinClazzList.get(position).getName());
                                hasJoinClazzList.remove(position);
                                updateViews(notJoinClazzList, notJoinClazzNameList);

                                updateJoinClass();  // 更新已有班级
                            } else {
                                showToast(context, "请选择需要添加的班级");
                            }
                        } else {
                            showToast(Mine_ModifyData_Activity.this, "加载数据错误，请重新进入此页面加载");
                        }
                        // The list is refreshed on every confirm, whatever branch ran above.
                        updateJoinClass();
                    }

                    @Override
                    public void onNotSureSelected() {
                        // 点击取消
                    }
                });
                dialog.show();
            }
        });
        lv_clazz.setAdapter(adapter);

        myCameraUtil = new MyCameraUtil();
    }

    /**
     * 判断是否是班主任班级，如果是，弹框内容就不一样
     *
     * @param position
     */
    private String getDeleteTips(int position) {
        String showTips = "是否确认删除班级？";
        String headMasterGradeId = MyApplication.myApplication.getTeacherUser().getInfo().getHeadmasterGradeId();
        // Only a non-empty, positive headmaster id counts. It is compared as a string with the id
        // of the row being deleted, and the size check keeps get() within range.
        if (DataUtil.isnotnull(headMasterGradeId) && Integer.parseInt(headMasterGradeId) > 0 && hasJoinClazzList.size() > position && headMasterGradeId.equals(hasJoinClazzList.get(position).getId())) {
            showTips = "您是该班级的班主任，确认要删除该班级吗";
        }
        return showTips;
    }

    // 初始化网络数据
    private void initData() {
        // Name and avatar come from the cached teacher info, and the avatar URL is HOST joined to
        // the stored logo path.
        tv_name.setText(MyApplication.myApplication.getTeacherUser().getInfo().getName());
        ImagLoader imgloader = new ImagLoader(this, R.mipmap.default_head_icon);
        String logoUrl = MyInterface.HOST + MyApplication.myApplication.getTeacherUser().getInfo().getLogoPath();
        imgloader.showPic(logoUrl, iv_head);

        // Both requests start at once and finish in any order; each success handler checks the
        // other's flag to decide who closes the loading dialog.
        getNotJoinClazzData(); //获取可选班级列表
        getJoinClazzData(); //获取已加入班级列表
    }

    /**
     * 更新PopWindow
     *
     * @param hasClazzList
     * @param hasClazzNameList
     */
    private void updateViews(final ArrayList<Mine_Clazz_Bean> hasClazzList, final ArrayList<String> hasClazzNameList) {
        // Shows the first entry and sets pos to 0, or clears the text and sets pos to -1 when the
        // list is empty. Any earlier selection is dropped on each call.
        if (hasClazzList.size() == 0) {
            tv_clazz.setText("");
            pos = -1;
        } else {
            tv_clazz.setText(hasClazzNameList.get(0));
            pos = 0;
        }
        // The listener is replaced on every call and keeps the lists passed in, which are the
        // activity's own "not joined" lists.
        tv_clazz.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (hasClazzList.size() != 0) {
                    popupWindow = FilterPopupView.getFilterPopupView(Mine_ModifyData_Activity.this, hasClazzNameList, "1", R.layout.item_list_single_string,
                            R.id.layout_string, R.id.tv_string, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    tv_clazz.setText(((TextView) v).getText().toString());
                                    // The clicked row's index is read back from the tag stored
                                    // under R.id.layout_string, so pos matches the position in
                                    // hasClazzNameList.
                                    pos = (Integer) v.getTag(R.id.layout_string);
                                    if (popupWindow != null && popupWindow.isShowing()) {
                                        popupWindow.dismiss();
                                    }
                                }
                            }, tv_clazz.getWidth(), LayoutParams.WRAP_CONTENT);
                    popupWindow.showAsDropDown(tv_clazz);
                    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                        }
                    });
                } else {
                    showToast(Mine_ModifyData_Activity.this, "没有对应的班级");
                }

            }
        });

    }

    /**
     * 更新已有的班级
     */
    private void updateJoinClass() {
        adapter.notifyDataSetChanged();
        // The ListView height is recalculated after each change, since the row count changes the
        // space the list needs.
        setListViewHeightBasedOnChildren(lv_clazz);
    }

    // 设置控件点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm: // 点击确定按钮，提交服务器
                // With a new photo the upload runs first and then chains into addClazz with the
                // returned path; without one, the current logo path is resent unchanged.
                if (DataUtil.isnotnull(imgPath)) {
                    // The id string is built now, so later edits to the list during the upload do
                    // not change what is sent.
                    uploadImage(imgPath, getClassListStr(hasJoinClazzList));    //先上传头像
                } else {
                    addClazz(MyApplication.myApplication.getTeacherUser().getInfo().getLogoPath(), getClassListStr(hasJoinClazzList));
                }
                break;
            case R.id.iv_head:
                // The chosen photo comes back through onActivityResult with the Camera or Picture
                // request code.
                myCameraUtil.ShowPickDialog(this, Config.fileInPhone);
                break;
            case R.id.btn_add: // 添加班级
                if (notJoinClassLoadSuccess && JoinClassLoadSuccess) {
                    if (-1 != pos) {
                        // Example: not joined [A, B, C] with pos 1 puts B at the top of the joined
                        // list. The "not joined" lists become [A, C], and updateViews shows A with
                        // pos 0.
                        hasJoinClazzList.add(0, notJoinClazzList.get(pos));
                        // Both parallel lists drop the same index, so names and beans stay
                        // aligned.
                        notJoinClazzList.remove(pos);
                        notJoinClazzNameList.remove(pos);
                        updateViews(notJoinClazzList, notJoinClazzNameList);

                        updateJoinClass();  // 更新已有班级
                    } else {
                        showToast(context, "请选择需要添加的班级");
                    }
                } else {
                    showToast(Mine_ModifyData_Activity.this, "数据加载失败，请重新进入此页面加载");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case MyCameraUtil.Camera:
            case MyCameraUtil.Picture:

                // imgPath is overwritten even when this returns null, so a failed pick drops any
                // earlier photo and confirm falls back to the stored logo.
                imgPath = myCameraUtil.getImagePath(this, requestCode, resultCode, data);
                if (imgPath != null && context != null) {
                    Bitmap bitmap = myCameraUtil.getBitmap(this, imgPath);
                    iv_head.setImageBitmap(bitmap);
                } else {
                    showToast(this, "获取照片失败");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 处理选择班级列表
     */
    private String getClassListStr(ArrayList<Mine_Clazz_Bean> hasJoinClazzList) {
        // Each id is followed by a comma and the trailing comma is then cut. Example: ids 3 and 7
        // give "3,7,", then "3,7". An empty list leaves no comma and returns "".
        StringBuffer pathSB = new StringBuffer();
        String idListStr = "";
        pathSB.append("");
        for (int i = 0; i < hasJoinClazzList.size(); i++) {
            pathSB.append(hasJoinClazzList.get(i).getId());
            pathSB.append(",");
        }
        if (pathSB.toString().endsWith(",")) {
            idListStr = pathSB.toString().substring(0, pathSB.toString().length() - 1);
        }
        return idListStr;
    }

    /**
     * 处理删除班主任班级的情况
     *
     * @param hasJoinClazzList
     */
    private void setHeadMasterGrade(ArrayList<Mine_Clazz_Bean> hasJoinClazzList) {
        // True once the headmaster class is found among the classes still joined.
        boolean headGradeNotDelete = false;
        String headMasterGradeId = MyApplication.myApplication.getTeacherUser().getInfo().getHeadmasterGradeId();
        if (DataUtil.isnotnull(headMasterGradeId) && Integer.parseInt(headMasterGradeId) > 0) {
            for (Mine_Clazz_Bean bean : hasJoinClazzList) {
                if (headMasterGradeId.equals(bean.getId())) {
                    headGradeNotDelete = true;
                }
            }

            // If the headmaster class is no longer joined, the cached id is set to "0", which
            // later checks treat as "no headmaster class" because they require a positive value.
            if (!headGradeNotDelete) { // 如果班主任班级已经被删除
                MyApplication.myApplication.getTeacherUser().getInfo().setHeadmasterGradeId("0");
            }
        }
    }


    /**************************************************************************************************
     * 网络部分
     **************************************************************************************************/

    // 获取未加入班级列表
    private void getNotJoinClazzData() {
        showDlg();//显示Dialog

        RequestParams params = new RequestParams();
        params.addBodyParameter("teacherId", MyApplication.myApplication.getTeacherUser().getInfo().getId());
        // The same endpoint serves both lists; type 1 asks for classes not joined and type 2 for
        // joined ones.
        params.addBodyParameter("type", "1");  // 1,未加入班级 2,已加入班级列表
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, MyInterface.Class_List, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result.toString());
                    String status = jsonObject.getString("status");
                    // "10001" is the success status for every request on this page; any other
                    // status is shown using the server's msg field.
                    if (status.equals("10001")) { // 成功
                        // The dialog is closed here only if the joined list already loaded;
                        // otherwise that request's handler closes it when it succeeds.
                        if(JoinClassLoadSuccess){
                            closeDlg();
                        }
                        notJoinClassLoadSuccess = true;
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        // Each item of data.grades needs string name and id fields, and a missing
                        // field throws into the catch below.
                        JSONArray gradeArray = dataObject.getJSONArray("grades");
                        for (int i = 0; i < gradeArray.length(); i++) {
                            JSONObject classObject = gradeArray.getJSONObject(i);
                            Mine_Clazz_Bean bean = new Mine_Clazz_Bean();
                            bean.setName(classObject.getString("name"));
                            bean.setId(classObject.getString("id"));

                            // Entries are appended without clearing first, so the lists hold
                            // exactly one response only because this runs once per page creation.
                            notJoinClazzList.add(bean);
                            notJoinClazzNameList.add(bean.getName());
                        }
                        updateViews(notJoinClazzList, notJoinClazzNameList);
                    } else {
                        // On failure the dialog closes at once and the flag stays false, so add
                        // and delete keep refusing until the page is reopened.
                        closeDlg();//加载失败后去除Dialog
                        String msg = jsonObject.getString("msg");
                        showToast(Mine_ModifyData_Activity.this, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    closeDlg();//加载失败后去除Dialog
                    showToast(Mine_ModifyData_Activity.this, e.toString());
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                closeDlg();//加载失败后去除Dialog
                showToast(Mine_ModifyData_Activity.this, msg);
            }

        });
    }

    // 获取已加入班级列表
    private void getJoinClazzData() {
        showDlg();//显示Dialog

        RequestParams params = new RequestParams();
        params.addBodyParameter("teacherId", MyApplication.myApplication.getTeacherUser().getInfo().getId());
        params.addBodyParameter("type", "2");  // 1,未加入班级 2,已加入班级列表
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, MyInterface.Class_List, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result.toString());
                    String status = jsonObject.getString("status");
                    if (status.equals("10001")) { // 成功
                        // Mirror of the check in getNotJoinClazzData: whichever request succeeds
                        // second closes the dialog.
                        if(notJoinClassLoadSuccess){
                            closeDlg();
                        }
                        JoinClassLoadSuccess = true;
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        JSONArray gradeArray = dataObject.getJSONArray("grades");
                        for (int i = 0; i < gradeArray.length(); i++) {
                            JSONObject classObject = gradeArray.getJSONObject(i);
                            Mine_Clazz_Bean bean = new Mine_Clazz_Bean();
                            bean.setName(classObject.getString("name"));
                            bean.setId(classObject.getString("id"));
                            // Joined classes go straight into the adapter's list, and
                            // updateJoinClass below shows them.
                            hasJoinClazzList.add(bean);
                        }
                        updateJoinClass();
                    } else {
                        closeDlg(); //加载失败后去除Dialog
                        String msg = jsonObject.getString("msg");
                        showToast(Mine_ModifyData_Activity.this, msg);
                    }
                } catch (Exception e) {
                    closeDlg();//加载失败后去除Dialog
                    e.printStackTrace();
                    showToast(Mine_ModifyData_Activity.this, e.toString());
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                closeDlg();//加载失败后去除Dialog
                showToast(Mine_ModifyData_Activity.this, msg);
            }

        });
    }

    // 上传图片到服务器
    public void uploadImage(String imagepath, final String classListStr) {
        showDlg();//显示Dialog

        RequestParams params = new RequestParams();

        // A compressed copy made by ScaleImageSizeUtil is uploaded, not the picked file itself.
        File file = new File(ScaleImageSizeUtil.compressBitmap(this, imagepath, 300, 300, false));
        params.addBodyParameter("file", file, "multipart/form-data");
        HttpUtils http = new HttpUtils();// 一个HttpUtils就是一个请求
        http.send(HttpRequest.HttpMethod.POST, MyInterface.FILE_UPLOAD_BY_BYTE, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) { // 成功回掉

                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result.toString());
                    String status = jsonObject.getString("status");
                    // On success the dialog is left open, because addClazz continues the same save
                    // and closes it when its own request returns.
                    if (status.equals("10001")) { // 成功
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        // The server's stored path for the new image becomes the logo path sent
                        // with the classes.
                        addClazz(dataObject.getString("path"), classListStr);
                    } else {
                        closeDlg();// 上传失败后去除Dialog
                        String msg = jsonObject.getString("msg");
                        showToast(Mine_ModifyData_Activity.this, msg);
                    }
                } catch (Exception e) {
                    closeDlg();//加载失败后去除Dialog
                    e.printStackTrace();
                    showToast(Mine_ModifyData_Activity.this, e.toString());
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) { // 网络失败回掉
                closeDlg();//失败后去除Dialog
                showToast(Mine_ModifyData_Activity.this, "图片上传失败");
            }
        });
    }

    /**
     * @param logoPath 教师logo
     */
    private void addClazz(final String logoPath, String gradeIds) {
        // The loading dialog is shown again here, so it stays up whether or not an upload came
        // first.
        showDlg();//显示Dialog

        RequestParams params = new RequestParams();
        params.addBodyParameter("teacherId", MyApplication.myApplication.getTeacherUser().getInfo().getId());
        params.addBodyParameter("logoPath", logoPath);
        params.addBodyParameter("gradeIds", gradeIds);
        // Logs the request as a query URL for debugging; the request itself sends these values as
        // POST body parameters.
        MyLog.i("url", MyInterface.Save_Teancher + "?teacherId=" + MyApplication.myApplication.getTeacherUser().getInfo().getId() + "&logoPath=" + logoPath + "&gradeIds=" + gradeIds);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, MyInterface.Save_Teancher, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The dialog closes on any response, before parsing, so a parse error does not
                // leave it open.
                closeDlg();//请求返回后去除Dialog
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result.toString());
                    String status = jsonObject.getString("status");
                    if (status.equals("10001")) { // 成功
                        showToast(Mine_ModifyData_Activity.this, "修改成功");
                        // The cached logo path changes only after the server accepts, so a failed
                        // save leaves the cached profile unchanged.
                        MyApplication.myApplication.getTeacherUser().getInfo().setLogoPath(logoPath);
                        setHeadMasterGrade(hasJoinClazzList);   //处理删除班主任班级的情况
                        // Flags that the teacher's data changed, then closes this page.
                        MyApplication.myApplication.setDataChangeState(true);
                        finishMySelf(Mine_ModifyData_Activity.this);
                    } else {
                        String msg = jsonObject.getString("msg");
                        // On rejection the page stays open with its edits, so the teacher can
                        // retry confirm.
                        showToast(Mine_ModifyData_Activity.this, msg);
                        MyLog.i("json", "非10001=" + msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(Mine_ModifyData_Activity.this, e.toString());
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                closeDlg();//失败后去除Dialog
                showToast(Mine_ModifyData_Activity.this, msg);
                MyLog.i("json", "onFailure=" + error.toString() + "  msg=" + msg);
            }
        });
    }
}
