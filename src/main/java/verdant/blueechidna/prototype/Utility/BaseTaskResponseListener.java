/*
 * Converts a raw web-service reply into a typed response model and passes it to hooks that
 * subclasses can override. onTaskResponse first dismisses the activity's progress dialog. It then
 * reports an empty reply, or parses the JSON with the activity's Gson into the class given at
 * construction and calls successEvent or failEvent according to the parsed Status. Subclasses read
 * the parsed model through getData.
 */
package verdant.blueechidna.prototype.Utility;

import android.app.ProgressDialog;

import verdant.blueechidna.prototype.BaseFragmentActivity;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel;

public abstract class BaseTaskResponseListener<T extends BaseResponseDataModel> implements NetworkComm.TaskResponseListener {

    private BaseFragmentActivity mActivity;
    private BaseResponseDataModel mData;
    /**
     * Class that Gson parses into; it also fixes the runtime type that getData casts back to.
     */
    private final Class<T> mDataClassType;

    public BaseTaskResponseListener(BaseFragmentActivity activity, Class<T> dataClassType) {
        mActivity = activity;
        mDataClassType = dataClassType;
        mData = null;
    }

    /**
     * Null before any reply has parsed or after a parse exception; an empty reply leaves the
     * previous value in place.
     */
    public T getData()
    {
        return (T) mData;
    }

    @Override
    public void onTaskResponse(final int handlerFlag, String response, Object dataObject) {
        responseReceivedEnterEvent();

        if (response == null || response.length() == 0)
        {
            nullResponseEvent();
        }
        else
        {
            try
            {
                mData = mActivity.getGson().fromJson(response, mDataClassType);
            }
            catch(Exception e)
            {
                mData = null;
                e.printStackTrace();
                exceptionEvent(e);
                // Returning here skips responseReceivedLeaveEvent, so that hook runs only when no
                // parse exception occurred.
                return;
            }

            // Gson can return null without throwing, so this case gets its own alert.
            if (mData == null)
            {
                mActivity.showAlert("Unable to convert web service response.");
            }
            else
            {
                if (mData.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS)
                {
                    successEvent();
                }
                else
                {
                    failEvent();
                }
            }
        }

        responseReceivedLeaveEvent();
    }

    public void responseReceivedEnterEvent()
    {
        ProgressDialog progressDialog = mActivity.getProgressDialog();

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void nullResponseEvent()
    {
        mActivity.showAlert("There does not appear to be a Wi-Fi connection.  " +
                "Please try again.");
    }

    public void successEvent()
    {
    }

    /**
     * Shows the server's own message; when reached from onTaskResponse, mData has parsed and is
     * non-null.
     */
    public void failEvent()
    {
        mActivity.showAlert(mData.StatusMessage);
    }

    public void exceptionEvent(Exception e)
    {
        mActivity.showAlert("Unable to convert web service response.");
    }

    public void responseReceivedLeaveEvent()
    {
    }
}
