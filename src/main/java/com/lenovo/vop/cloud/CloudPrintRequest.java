/*
 * Builds a multipart POST for a cloud print service and sends it to one of three endpoints. These
 * are file printing, URL printing, and printing a URL job that was previewed earlier, identified
 * by its job id. The mode flags are fixed in the constructor, and getRequestUrl and
 * generateHttpEntity both branch on isPrintUrlAfterPreview so the endpoint and body fields match.
 * Print settings travel as a JSON string in the job_info part. The response body is handed as raw
 * text to the listener's onSuccess.
 */
package com.lenovo.vop.cloud;

import android.content.Context;
import android.util.Log;

import com.lenovo.printworks.netbase.BaseRequest;
import com.lenovo.printworks.utils.CrmUtils;

import java.io.File;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudPrintRequest extends HttpPostRequest {
    private List<String> filePathList;
    private Context mContext;

    private String preview;
    private String id;
    private String baseUrl;
    private boolean isPrintUrl;
    private String jobUrl;
    private OnCloudPrintRequestListener listener;
    private JobInfo jobInfo;

    public CloudPrintRequest(Context context, String baseUrl, String id, boolean isPreview,
                             boolean isPrintUrl, String jobUrl, String jobId,
                             int paperSize, int paperType, int copies, int nup, boolean fitToPage, String pageRange, int printMode,
                             List<String> fileList, OnCloudPrintRequestListener l) {
        // The listener is passed up to HttpPostRequest and also kept here for onSuccess.
        super(l);
        this.listener = l;
        this.mContext = context;
        if (isPreview) {
            this.preview = "1";
        } else {
            this.preview = "0";
        }
        this.isPrintUrl = isPrintUrl;
        // For a URL job without preview, jobId is stored in place of id and later sent as "jobid".
        if (isPrintUrlAfterPreview()) {
            this.id = jobId;
        } else {
            this.id = id;
        }
        this.jobUrl = jobUrl;
        this.baseUrl = baseUrl;
        this.filePathList = fileList;
        // JobInfo turns the numeric settings into the strings put in job_info.
        this.jobInfo = new JobInfo(paperSize, paperType, copies, nup, fitToPage, pageRange, printMode);
    }

    @Override
    protected String getRequestUrl() {
        // isPrintUrl true with preview off → "/doprintjobpreview"; isPrintUrl true with preview on
        // → "/doprintjobUrl"; isPrintUrl false → "/doprintjobfile", whether or not preview is on.
        if (isPrintUrlAfterPreview()) {
            return baseUrl + "/doprintjobpreview";
        } else if (isPrintUrl) {
            return baseUrl + "/doprintjobUrl";
        }
        return baseUrl + "/doprintjobfile";
    }

    /**
     * Does nothing; results reach the listener from parseRespond instead.
     */
    @Override
    protected void handleResponse() {

    }

    @Override
    protected boolean parseRespond(HttpResponse response) {
        // The body is read as UTF-8 and passed on unparsed, then true is returned. A null response
        // or a read failure returns false; a read failure also sets errorCode -5 and an error
        // message in the inherited fields.
        if (response != null) {
            try {
                HttpEntity httpEntity = response.getEntity();
                String jsonResult = EntityUtils.toString(httpEntity, "UTF-8");
                Log.i("Dana", jsonResult);
                listener.onSuccess(jsonResult);
                return true;
            } catch (Exception e) {
                errorCode = -5;
                errorString = "Parse HttpRespond error !";
                e.printStackTrace();
            }
        }
        return false;
    }


    @Override
    protected HttpEntity generateHttpEntity() {
        MultipartEntityBuilder entity = MultipartEntityBuilder.create();
        // Text parts are plain UTF-8 text; the mode is browser-compatible multipart.
        entity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        ContentType contentType = ContentType.create("text/plain", "UTF-8");

        // The same value is sent under "jobid" or "id", depending on the mode chosen in the
        // constructor.
        if (isPrintUrlAfterPreview()) {
            entity.addPart("jobid", new StringBody(this.id, contentType));
        } else {
            entity.addPart("id", new StringBody(this.id, contentType));
        }
        entity.addPart("platform", new StringBody("Android", contentType));
        String jobInfoString = getJobInfoJsonString();
        entity.addPart("job_info", new StringBody(jobInfoString, contentType));

        // A previewed URL job is identified by jobid alone, so it sends neither a url nor a file
        // part.
        if (!isPrintUrlAfterPreview()) {
            if (isPrintUrl) {
                entity.addPart("url", new StringBody(jobUrl, contentType));
            } else {
                //Only support Print file..
                String firstFilePath = filePathList.get(0);
                // Only the first path in the list is uploaded, so the list needs at least one
                // entry in file mode.
                String fileName = getFileNameFromPath(firstFilePath);
                entity.addPart("filename", new StringBody(fileName, contentType));
                // The file is sent as a binary part named "fileToUpload[]", read from the given
                // path.
                entity.addBinaryBody("fileToUpload[]", new File(firstFilePath));
            }
        }
        entity.addPart("preview", new StringBody(preview, contentType));
        String userId = CrmUtils.getMobileCode(mContext);
        entity.addPart("deviceid", new StringBody(userId, contentType));
        return entity.build();
    }

    /**
     * Returns the text after the last '/', e.g. "/sdcard/docs/a.pdf" → "a.pdf". Null, empty,
     * slash-free paths and paths ending in '/' all give "".
     */
    String getFileNameFromPath(String filePath) {
        if (filePath == null) {
            return "";
        }

        if (filePath.isEmpty()) {
            return "";
        }
        int lashIndex = filePath.lastIndexOf("/");

        if (lashIndex != -1) {
            return filePath.substring(lashIndex + 1);
        }
        return "";
    }


    /**
     * Copies every JobInfo string under the service's keys. If a put throws JSONException, the
     * error is logged and null is returned.
     */
    private JSONObject generateJobInfoJsonObject() {
        JSONObject jobInfoJsonObject = new JSONObject();
        try {
            jobInfoJsonObject.put("papersize", jobInfo.paperSize);
            jobInfoJsonObject.put("papertype", jobInfo.papertype);
            jobInfoJsonObject.put("copies", jobInfo.copies);
            jobInfoJsonObject.put("nup", jobInfo.nup);
            jobInfoJsonObject.put("scaling", jobInfo.scaling);
            jobInfoJsonObject.put("pagerange", jobInfo.pageRange);
            jobInfoJsonObject.put("printmode", jobInfo.printMode);
            return jobInfoJsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("FileUpload", "generate request json object error .");
        }
        return null;
    }

    private String getJobInfoJsonString() {
        JSONObject jobInfoJson = generateJobInfoJsonObject();
        String jsonParam = jobInfoJson.toString();
        return jsonParam;
    }

    public interface OnCloudPrintRequestListener extends BaseRequest.OnRequestListener {
        void onSuccess(String json);
    }

    /**
     * An inner class, so its constructor can call the outer getPaperSizeString. Every field is
     * kept as a string for the JSON body.
     */
    public class JobInfo {
        private String paperSize;
        private String papertype;
        private String pageRange;
        private String scaling;
        private String copies;
        private String nup;
        private String printMode;

        JobInfo(int paperSize, int paperType, int copy, int nUpStyle,
                boolean isScalePage, String pageRange, int printMode) {
            this.copies = Integer.toString(copy);
            this.nup = Integer.toString(nUpStyle);
            // Fit-to-page maps to "auto-fit", otherwise "none".
            if (isScalePage) {
                this.scaling = "auto-fit";
            } else {
                this.scaling = "none";
            }
            this.paperSize = getPaperSizeString(paperSize);
            this.papertype = Integer.toString(paperType);
            this.pageRange = pageRange;
            this.printMode = Integer.toString(printMode);
        }
    }

    private boolean isPrintUrlAfterPreview() {
        // True only when printing a URL with preview off.
        return (isPrintUrl && preview.equals("0"));
    }

    // Maps the local paper size code to the code expected by the cloud service
    private String getPaperSizeString(int paperSize) {
        // Codes not listed fall back to "0", the same as code 0, e.g. 12 → "4" but 4 → "0".
        String paperSizeString = "0";
        switch (paperSize) {
            case 0:
                paperSizeString = "0";
                break;
            case 2:
                paperSizeString = "3";
                break;
            case 3:
                paperSizeString = "1";
                break;
            case 5:
                paperSizeString = "2";
                break;
            case 6:
                paperSizeString = "8";
                break;
            case 12:
                paperSizeString = "4";
                break;
            case 13:
                paperSizeString = "7";
                break;
            case 14:
                paperSizeString = "5";
                break;
            case 15:
                paperSizeString = "6";
                break;
            case 16:
                paperSizeString = "9";
                break;
        }
        return paperSizeString;
    }

}
