/*
 * Shows this device's cloud print job history and lets the user cancel pending jobs. onCreate
 * starts a background GET, and getHistoryListDataHandler parses the JSON reply into historyList,
 * rebuilds the listItems maps the adapter reads, and refreshes the list. A row's cancel icon asks
 * for confirmation and sends a cancel GET; on a success reply cancelJobHandler fetches the history
 * again. historyList and listItems are shared by the parser, the click listeners and the adapter,
 * and are touched only on the main thread. A printer state listener recolors the title switch
 * icon.
 */
package com.lenovo.vop.cloud;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.lenovo.printworks.utils.CrmUtils;
import com.lenovo.vop.MainActivity;
import com.lenovo.vop.R;
import com.lenovo.vop.VOPActivity;
import com.lenovo.vop.bean.PrintBean;
import com.lenovo.vop.printer.ABCPrinter;
import com.lenovo.vop.printer.IPrinterChangedCallback;
import com.lenovo.vop.printer.PrinterState;
import com.lenovo.vop.ui.AlertVopDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobHistoryActivity extends VOPActivity{
	private ListView listView;
	private HistoryListAdapter listAdapter;
    private List<Map<String, Object>> listItems;
	/**
	 * Same order as listItems, so one list or tag position indexes both. It is null until the
	 * first good reply and set back to null when a reply does not parse.
	 */
	private List<JobHistoryData> historyList;
    private CloudProgressDialog mProgressDialog;
    private String cloudBaseUrl;
    private ImageButton mSwitchBtn;

    {
        cloudBaseUrl = "https://mobile.printcloud.example:8005/wan";
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_history);
        ImageButton ibRight = (ImageButton) findViewById(R.id.title_right);
        ibRight.setVisibility(View.INVISIBLE);
        findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mSwitchBtn = (ImageButton) findViewById(R.id.title_printer_switch);
        ABCPrinter.getInst().registerStateListener(printerCallback);
        mProgressDialog = new CloudProgressDialog(this);
        // The fetch starts before the adapter exists. This works because the reply comes through a
        // main-thread Handler, which cannot run until onCreate returns.
        startGetHistoryListData();

        listView = (ListView) findViewById(R.id.job_history_lv);
        listItems = new ArrayList<Map<String, Object>>();
        // historyList is still null here, so this only clears listItems and the adapter starts
        // empty.
        setListItems();
        listAdapter = new HistoryListAdapter(JobHistoryActivity.this, listItems);//创建适配器
        listAdapter.setOnCancelJobImgviewClicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the row position set by HistoryListAdapter; concatenating it into a
                // string and parsing gives back the int.
                String strPosition = "" + v.getTag();
                int position = Integer.parseInt(strPosition);
                Log.d("JobHistoryActivity", "position is " + position);
                JobHistoryData data = historyList.get(position);
                // The icon is only visible for New, Downloaded and Printing rows, so the cancel
                // dialog opens for New and Downloaded jobs and Printing gets the error dialog.
                if(data.status.equalsIgnoreCase("Printing")){
                    showJobCanNotCancelDialog();
                }
                else{
                    showJobCancelDialog(data.jobid);
                }
            }
        });
        listView.setAdapter(listAdapter);				//为ListView绑定适配器
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JobHistoryData data = historyList.get(position);
                // Only failed or aborted rows react to a tap, showing a reason built from the
                // job's message.
                if(data.status.equalsIgnoreCase("Failed") || data.status.equalsIgnoreCase("Aborted")){
                    showJobErrorMessageDialog(data.status, data.message);
                }
            }
        });
        Button backButton = (Button)findViewById(R.id.job_history_back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // CLEAR_TOP returns to an existing MainActivity and finishes the activities above
                // it, instead of stacking a new one.
                Intent intent = new Intent(JobHistoryActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the singleton no longer holds this
        // activity's callback once it is destroyed.
        ABCPrinter.getInst().unregisterStateListener(printerCallback);
    }

    IPrinterChangedCallback printerCallback = new IPrinterChangedCallback() {
        @Override
        public void onTonverChanged(int toner) {

        }

        @Override
        public void onPrinterChanged(PrintBean config) {

        }

        @Override
        public void onStateChanged(final PrinterState state) {
            // The icon change is posted to the main thread because mSwitchBtn may only be changed
            // there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int redId;
                    // Offline shows the black icon, error the red one, and every other state the
                    // green one.
                    switch (state.state) {
                        case OFFLINE:
                            redId = R.drawable.icon_printer_close_black;
                            break;
                        case ERROR:
                            redId = R.drawable.icon_printer_close_red;
                            break;
                        default:
                            redId = R.drawable.icon_printer_close_green;
                            break;
                    }
                    mSwitchBtn.setImageResource(redId);
                }
            });

        }
    };

    /**
     * Rebuilds listItems in place from historyList so the adapter's reference stays valid. A null
     * or empty history leaves an empty list.
     */
    private void setListItems(){
        listItems.clear();
        if (historyList == null || historyList.size() == 0) {
            return;
        }
        for (int i = 0; i < historyList.size(); i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            JobHistoryData data = historyList.get(i);
            map.put("image_status", getStatusImageViewResId(data.status));
            map.put("file_name", data.file_name);
            // The time shown drops everything from the last dot, as getTimeString does.
            map.put("job_time", getTimeString(data.updated_at));
            listItems.add(map);
        }
    }

    private Handler getHistoryListDataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The dialog closes before the switch, so it also closes for message types this
            // handler ignores.
            mProgressDialog.closeProgressDialog();
            switch (msg.what) {
                case HttpGetThread.MSG_TYPE_GET_HISTORY_INFO:
                    if (msg.arg1 == -1)//连接失败
                    {
                        showMessage(getString(R.string.cloud_get_history_failed));
                    } else {//连接成功
                        String responText = (String) msg.obj;
                        // The field is overwritten with the parse result, so a failed parse drops
                        // the old rows and the list is redrawn empty after the toast.
                        historyList = parseJobHistoryRespond(responText);
                        if (historyList == null) {
                            showMessage(getString(R.string.cloud_get_history_failed));
                            setListItems();
                            listAdapter.notifyDataSetChanged();
                        } else {
                        	setListItems();
                        	listAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
    
    private void startGetHistoryListData(){
        // The guard stops a second fetch while a progress dialog is showing. cancelJobHandler
        // closes its dialog first, so its refresh call gets past this check.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            return;
        }
        mProgressDialog.showProgressDialog(getString(R.string.cloud_print_records), getString(R.string.cloud_getting_job_history));
        String devId = CrmUtils.getMobileCode(this);
        // Only the first page of history is requested, keyed by the device code from CrmUtils.
        String url = cloudBaseUrl + "/getjobhistory?deviceid=" + devId + "&page=1";
        HttpGetThread httpGetThread = new HttpGetThread(url, getHistoryListDataHandler, HttpGetThread.MSG_TYPE_GET_HISTORY_INFO);
        httpGetThread.start();
    }

    private List<JobHistoryData> parseJobHistoryRespond(String responseString){
        List<JobHistoryData> ret = null;
        // Wraps the strict parser so that any runtime error, such as a list entry that is not an
        // object, also yields null.
        if (responseString != null) {
            try {
                Log.i("JobHistory", responseString);
                ret = parseJobHistoryResondString(responseString);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    private List<JobHistoryData> parseJobHistoryResondString(String jobHistoryString){
        if(jobHistoryString != null){
            try {
                JSONObject jObj = new JSONObject(jobHistoryString);
                // Any reply carrying a status key is taken as an error reply and yields null.
                if(jObj.has("status")){
                    return null;
                }

                // joblist is read as a string and parsed again as an array; a missing key throws,
                // and the catch below returns null.
                String statusArray = jObj.getString("joblist");
                if(statusArray == null || statusArray.isEmpty()){
                    return null;
                }
                // historyList is cleared and refilled in place, and that same list is returned. If
                // parsing throws after this point, the list stays partly filled but the method
                // returns null.
                if(historyList == null){
                    historyList = new ArrayList<JobHistoryData>();
                }
                else{
                    historyList.clear();
                }
                JSONArray array = new JSONArray(statusArray);
                for(int i = 0; i < array.length(); i++)
                {
                    JSONObject job = (JSONObject)array.get(i);
                    String file_name = job.getString("file_name");
                    String status = job.getString("status");
                    String message = job.getString("message");
                    String updated_at = job.getString("updated_at");
                    // jobid is the only optional field; when absent it stays empty and a later
                    // cancel stops with a toast in startCancelJob. The other four getString calls
                    // throw when their key is missing.
                    String jobid = "";
                    if(job.has("jobid")){
                        jobid = job.getString("jobid");
                    }
                    JobHistoryData data = new JobHistoryData();
                    data.file_name = file_name;
                    data.status = status;
                    data.message = message;
                    data.updated_at = updated_at;
                    data.jobid = jobid;
                    historyList.add(data);
                }
                return historyList;

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private void showMessage(final String msg){
        // Posted to the UI thread, so callers on any thread can use it.
        JobHistoryActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(JobHistoryActivity.this, msg,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    private int getStatusImageViewResId(String status){
        // Unknown statuses fall back to the failed icon, like Failed and Aborted; every comparison
        // ignores case.
        int resourceId = R.drawable.icon_printer_failed;
        if(status.equalsIgnoreCase("Completed")){
            resourceId = R.drawable.icon_printer_success;
        }
        else if(status.equalsIgnoreCase("New")
                || status.equalsIgnoreCase("Downloaded")
                || status.equalsIgnoreCase("Printing")){
            // This drawable also decides cancel icon visibility in HistoryListAdapter.
            resourceId = R.drawable.icon_printer_printing;
        }
        else if(status.equalsIgnoreCase("Failed")
                || status.equalsIgnoreCase("Aborted")){
            resourceId = R.drawable.icon_printer_failed;
        }
        return resourceId;
    }

    /**
     * Cuts at the last dot to drop a fractional-seconds tail: 10:15:30.250 becomes 10:15:30, and a
     * string with no dot comes back unchanged.
     */
    private String getTimeString(String timeStr){
        String str = timeStr;
        int pos = timeStr.lastIndexOf('.');
        if(pos >= 0){
            str = timeStr.substring(0, pos);
        }
        return str;
    }

    private void showJobCanNotCancelDialog(){
        AlertVopDialog dialog = new AlertVopDialog.Builder(JobHistoryActivity.this)
                .setContent(R.string.cloud_printing_can_not_cancel).build();
        dialog.setTitle(R.string.error);
        dialog.setIcon(R.drawable.icon_error);
        dialog.setPositiveListener(R.string.ok,null);
        dialog.show();
    }

    private void showJobCancelDialog(final String jobid){
        AlertVopDialog dialog = new AlertVopDialog.Builder(
                JobHistoryActivity.this).setContent(R.string.cloud_confirm_cancel_question)
                .build();
        dialog.setIcon(R.drawable.icon_error);
        dialog.setNegativeListener(R.string.no, null);
        dialog.setPositiveListener(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startCancelJob(jobid);
            }
        });
        dialog.show();
    }

    private void startCancelJob(String jobid){
        // Stops jobs whose jobid was missing from the history reply before any progress dialog or
        // request.
        if(jobid == null || jobid.isEmpty()){
            Toast.makeText(this, "Job ID为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        mProgressDialog.showProgressDialog(getString(R.string.cloud_print_records), getString(R.string.cloud_cancelling_job));
        String url = cloudBaseUrl + "/canceljob?jobid=" + jobid;
        // Uses the same what value as history replies but goes to cancelJobHandler, so the two
        // replies never reach the same handler.
        HttpGetThread httpGetThread = new HttpGetThread(url, cancelJobHandler, HttpGetThread.MSG_TYPE_CANCEL_JOB);
        httpGetThread.start();
    }
    /**
     * Returns "success", the server's message for any other status, or an empty string on null
     * input or parse failure.
     */
    private String parseCancelJobRespond(String respond){
        String status = "";
        if (respond != null) {
            try {
                Log.i("CancelJob", respond);
                status = parseCancelJobRespondString(respond);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return status;
    }

    private String parseCancelJobRespondString(String respondString){
        String status = "";
        if(respondString != null){
            try {
                JSONObject jObj = new JSONObject(respondString);
                status = jObj.getString("status");
                // Turns any letter case of success into lowercase so the handler can compare with
                // equals.
                if(status.equalsIgnoreCase("success")){
                    status = "success";
                }
                else{
                    // A non-success reply with no message key throws and ends as an empty string.
                    status = jObj.getString("message");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                status = "";
            }
        }
        return status;
    }

    private Handler cancelJobHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mProgressDialog.closeProgressDialog();
            switch (msg.what) {
                case HttpGetThread.MSG_TYPE_CANCEL_JOB:
                    if (msg.arg1 == -1)//连接失败
                    {
                        showMessage(getString(R.string.cloud_cancel_job_failed));
                    } else {//连接成功
                        String responText = (String) msg.obj;
                        String status = parseCancelJobRespond(responText);
                        // Any result other than success, including the empty string from a parse
                        // error, shows the cannot-cancel toast.
                        if(status.equals("success")){
                            //重新获取打印记录
                            startGetHistoryListData();
                        }
                        else{
                            //不能取消
                            showMessage(getString(R.string.cloud_printing_can_not_cancel));
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void showJobErrorMessageDialog(String status, String errMessage){
        // The default text covers statuses and Aborted messages not matched below; Aborted
        // messages are matched, ignoring case, against three known values.
        String message = "打印任务发生错误";
        if(status.equalsIgnoreCase("Failed")){
            message = "任务生成失败";
        }
        else if(status.equalsIgnoreCase("Aborted")){
            if(errMessage.equalsIgnoreCase("Memory Full")){
                message = getString(R.string.cloud_job_memory_full);
            }
            else if(errMessage.equalsIgnoreCase("Document Format Error")){
                message = getString(R.string.cloud_job_doc_format_error);
            }
            else if(errMessage.equalsIgnoreCase("Cancelled")){
                message = getString(R.string.job_canceled);
            }
        }
        AlertVopDialog dialog = new AlertVopDialog.Builder(JobHistoryActivity.this)
                .setContent(message).build();
        dialog.setTitle("错误原因");
        dialog.setPositiveListener(R.string.ok, null);
        dialog.show();
    }

    /**
     * Holds one job's fields as strings copied from the history reply.
     */
    public final class JobHistoryData{
        public String file_name;
        public String status;
        public String message;
        public String updated_at;
        public String jobid;
    }
}
