/*
 * Captures proof of delivery for one sales order or invoice. onCreate reads the pod type, user,
 * customer and the order or invoice from intent extras, then shows that document's number, date
 * and total. The user signs in the drawing view and may take a photo. The camera flow records the
 * photo file in currentPhotoPath, and sendImageToServer later reads it to attach a captioned,
 * downscaled JPEG. sendImageToServer checks the signee and quantity, builds a
 * SignOffRequestDataModel, serialises it with gson and posts it through NetworkComm; the inner
 * listener dismisses the progress dialog and finishes the activity on success.
 */
package verdant.blueechidna.prototype;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;

import verdant.blueechidna.prototype.DataModels.CustomerSummary;
import verdant.blueechidna.prototype.DataModels.InvoiceSummary;
import verdant.blueechidna.prototype.DataModels.SalesOrderSummary;
import verdant.blueechidna.prototype.DataModels.User;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.BaseResponseDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.SignOffRequestDataModel;
import verdant.blueechidna.prototype.RequestResponseDataModels.SignOffResponseDataModel;
import verdant.blueechidna.prototype.Utility.Installation;
import verdant.blueechidna.prototype.Utility.NetworkComm;
import verdant.blueechidna.prototype.Utility.ScannerSettingsApplication;

    /*
     * This class allows the user to use a stylus to draw on the screen.
     * The resulting image is converted to base64 to be uploaded to the server
     *   */
public class SignOffActivity extends BaseFragmentActivity {
    /**
     * Signature canvas. The Clear button empties it, and at submit imageToBase64 turns it into the
     * signature sent with the request.
     */
    private DrawingView dv;
    private ImageView imagePreview;

    /**
     * Request code passed with the camera intent to startActivityForResult.
     */
    static final int REQUEST_TAKE_PHOTO = 1;
    /**
     * Set by createImageFile before the camera app opens. It can therefore name a file that is
     * still empty if the capture is cancelled, and encodeImageforUpload allows for that.
     */
    String currentPhotoPath;
    private EditText txtQty;
    private EditText txtNotes;
    private EditText txtContainer;


    private DefaultHttpClient hc;

    private String mTitle;

    private User mUser;
    private CustomerSummary customer;
    /**
     * Selects which of salesOrder or invoice is read from the extras and which id slots the
     * request fills.
     */
    private BaseResponseDataModel.ProofOfDeliveryEnum pod;
    private SalesOrderSummary salesOrder = null;
    private InvoiceSummary invoice = null;
    /**
     * Built once in onCreate from the user id and the installation id, then reused for every
     * submit.
     */
    private BaseRequestDataModel mBaseRequestDataModel;

    private ApplicationSettings as;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        as = ApplicationSettings.Instance();

        setContentView(R.layout.activity_sign_off);

        Bundle b = getIntent().getExtras();
        // The activity needs its extras. With none, getExtras returns null and this line throws.
        pod = (BaseResponseDataModel.ProofOfDeliveryEnum) b.getSerializable("podtype");
        mUser = (User) b.getSerializable("user");

        TextView txtQtyLabel = (TextView) findViewById(R.id.signoff_qty_label);
        txtQty = (EditText) findViewById(R.id.signoff_qty);
        TextView txtContainerLabel = (TextView) findViewById(R.id.signoff_container_label);
        txtContainer = (EditText) findViewById(R.id.signoff_container);
        TextView txtNotesLabel = (TextView) findViewById(R.id.signoff_notes_label);
        txtNotes = (EditText) findViewById(R.id.signoff_notes);

        ConfigSettingsManager cm = ConfigSettingsManager.getInstance();

        // Hides the quantity and container inputs when the setting is off. sendImageToServer reads
        // the same setting, so hidden fields are never checked.
        if (!cm.isEnabledDeliverySignOffQty()) {
            txtQtyLabel.setVisibility(View.GONE);
            txtQty.setVisibility(View.GONE);
            txtContainerLabel.setVisibility(View.GONE);
            txtContainer.setVisibility(View.GONE);
        }

        // Only SALES_ORDER and INVOICE fill the header. Any other pod type leaves it as laid out,
        // with both salesOrder and invoice null.
        if (pod == BaseResponseDataModel.ProofOfDeliveryEnum.SALES_ORDER) {
            salesOrder = (SalesOrderSummary) b.getSerializable("salesorder");
            TextView txt_sign_off_order_no = findViewById(R.id.sign_off_order_no);
            TextView txt_sign_off_order_date = findViewById(R.id.sign_off_order_date);
            TextView txt_sign_off_order_total = findViewById(R.id.sign_off_order_total);
            txt_sign_off_order_no.setText(String.valueOf(salesOrder.SeqNo));
            txt_sign_off_order_date.setText(salesOrder.OrderDate);
            txt_sign_off_order_total.setText(as.getDecimalFormat().format(salesOrder.OrderTotal));
        } else if (pod == BaseResponseDataModel.ProofOfDeliveryEnum.INVOICE) {
            invoice = (InvoiceSummary) b.getSerializable("invoice");
            TextView txt_sign_off_order_no_txt = findViewById(R.id.sign_off_order_no_txt);
            TextView txt_sign_off_order_date_txt = findViewById(R.id.sign_off_order_date_txt);
            TextView txt_sign_off_order_total_txt = findViewById(R.id.sign_off_order_total_txt);
            // The invoice branch overwrites the three captions, while the sales order branch keeps
            // the layout's own.
            txt_sign_off_order_no_txt.setText("Invoice #");
            txt_sign_off_order_date_txt.setText("Trans Date");
            txt_sign_off_order_total_txt.setText("Amount");

            TextView txt_sign_off_order_no = findViewById(R.id.sign_off_order_no);
            TextView txt_sign_off_order_date = findViewById(R.id.sign_off_order_date);
            TextView txt_sign_off_order_total = findViewById(R.id.sign_off_order_total);
            txt_sign_off_order_no.setText(String.valueOf(invoice.InvNo));
            txt_sign_off_order_date.setText(invoice.TransDate);
            txt_sign_off_order_total.setText(as.getDecimalFormat().format(invoice.Amount));
        }
        customer = (CustomerSummary) b.getSerializable("customer");
        // mUser must be present here, since its UserId is read directly.
        mBaseRequestDataModel = new BaseRequestDataModel(mUser.UserId, Installation.id(getApplicationContext()));

        // Initialise the drawing view and add a listener for the save and clear button clicks
        dv = (DrawingView) findViewById(R.id.sign_off_area);
        imagePreview = findViewById(R.id.sign_off_preview_image);
        Button btnSave = findViewById(R.id.sign_off_btn_save);
        // Save sends the signature, and the photo if one was taken, to the server.
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendImageToServer();
            }
        });

        Button btnPhoto = findViewById(R.id.sign_off_btn_camera);
        btnPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dispatchTakePictureIntent();
            }
        });

        Button btnClear = findViewById(R.id.sign_off_btn_clear);
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears only the drawn signature; a photo already taken stays in currentPhotoPath
                // and is still attached.
                dv.clearImage();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Request custom title
        this.setTitle((((ScannerSettingsApplication) getApplicationContext()).getAppData()).getTitleStr() + " -DELIVERY-");

    }

    /*
     *  Send the image to the server as a base64, in order to be saved on the database
     *   */
    public void sendImageToServer() {
        // While a request's progress dialog is showing, further taps are ignored. The response
        // listener or a failure path dismisses it, which allows another attempt.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            return;
        }
        EditText txtSignee = findViewById(R.id.signoff_name);
        String encoded = "";
        String encodedImg = null;
        String signedQty = "";
        // The signee name is checked before anything else, and no dialog is shown if it is empty.
        if (txtSignee.getText().length() == 0) {
            showAlert("You must enter a signee name before submitting this proof of delivery");
            return;
        }
        // Stays -1 when quantity capture is disabled, and that -1 is what the request carries.
        double qty = -1;
        if (ConfigSettingsManager.getInstance().isEnabledDeliverySignOffQty()) {
            //get the quantity
            signedQty = txtQty.getText().toString();
            if (signedQty.equals("")) {
                showAlert("You must enter the number of items received");
                return;
            }
            try {
                // Text such as 3.5 parses to 3.5. Text such as abc shows an alert and stops before
                // the progress dialog appears.
                qty = Double.parseDouble(signedQty);
            } catch (NumberFormatException e) {
                showAlert("Error parsing number of items received");
                return;
            }
        }
        // When a big image is being upload it may take a while
        // Let's show a progress dialog to tell the user to wait
        mProgressDialog = ProgressDialog.show(this, "Please wait...",
                "Sending image to server ...", true);
        // A photo is attached only when one was started. Otherwise encodedImg stays null and the
        // request goes out without it.
        if (!TextUtils.isEmpty(currentPhotoPath)) {
            if (pod == BaseResponseDataModel.ProofOfDeliveryEnum.SALES_ORDER) {
                // The order number is passed as the first argument and becomes the Order No part
                // of the photo caption; the invoice branch below passes the invoice number the
                // same way.
                encodedImg = encodeImageforUpload(String.valueOf(salesOrder.SeqNo), txtQty.getText().toString(), txtSignee.getText().toString(), txtNotes.getText().toString(), txtContainer.getText().toString());
            } else if (pod == BaseResponseDataModel.ProofOfDeliveryEnum.INVOICE) {
                encodedImg = encodeImageforUpload(String.valueOf(invoice.InvNo), txtQty.getText().toString(), txtSignee.getText().toString(), txtNotes.getText().toString(), txtContainer.getText().toString());
            } else {
                showAlert("Error: Proof of delivery type not specified");
                return;
            }
        }
        SignOffRequestDataModel reqData = null;
        if (pod == BaseResponseDataModel.ProofOfDeliveryEnum.SALES_ORDER) {
            try {
                // A sales order request carries SeqNo with null in the invoice slot. The invoice
                // branch below passes -1 in the order slot and InvNo instead.
                reqData = new SignOffRequestDataModel(
                        mBaseRequestDataModel,
                        dv.imageToBase64(txtSignee.getText().toString(), String.valueOf(salesOrder.SeqNo), txtQty.getText().toString()),
                        salesOrder.SeqNo,
                        null,
                        customer.AccNo,
                        pod,
                        txtSignee.getText().toString(),
                        qty,
                        txtContainer.getText().toString(),
                        encodedImg,
                        txtNotes.getText().toString());
            } catch (Exception ex) {
                // Any exception while building the request, including one from imageToBase64,
                // dismisses the dialog and aborts the submit.
                showAlert("Error: A problem occurred generating the sales order sign off request");
                reqData = null;
                mProgressDialog.dismiss();
                return;
            }
        } else if (pod == BaseResponseDataModel.ProofOfDeliveryEnum.INVOICE) {
            try {
                reqData = new SignOffRequestDataModel(
                        mBaseRequestDataModel,
                        dv.imageToBase64(txtSignee.getText().toString(), String.valueOf(invoice.InvNo), txtQty.getText().toString()),
                        -1,
                        invoice.InvNo,
                        customer.AccNo,
                        pod,
                        txtSignee.getText().toString(),
                        qty,
                        txtContainer.getText().toString(),
                        encodedImg,
                        txtNotes.getText().toString());
            } catch (Exception ex) {
                showAlert("Error: A problem occurred generating the invoice sign off request");
                reqData = null;
                mProgressDialog.dismiss();
                return;
            }
        } else {
            showAlert("Error: Proof of delivery type not specified");
            return;
        }
        try {
            encoded = gson.toJson(reqData);
        } catch (Exception ex) {
            showAlert("A problem occurred capturing the signature image.");
        }

        // The HTTP client is taken from the shared application data on each submit.
        hc = ((ScannerSettingsApplication) getApplicationContext())
                .getAppData().getHTTPClient();
        BasicHttpContext mHttpContext = new BasicHttpContext();
        // The path is appended directly, so the configured server string needs its own trailing
        // separator.
        String url = ApplicationSettings.Instance().getServerString() + "RequestSignOff/";
        CustomersRequestResponseListener listener = new CustomersRequestResponseListener();

        try {
            NetworkComm nc = new NetworkComm(
                    hc, mHttpContext, listener,
                    0, encoded, url, "");

            // Sending runs under the configured timeout, and the result comes back to the
            // listener's onTaskResponse.
            nc.startWithTimeLimit(ConfigSettingsManager.getInstance().getServerResponseTimeout());
        } catch (Exception ex) {
            // If the connection cannot be set up, the dialog is dismissed here because the
            // listener will not be called.
            mProgressDialog.dismiss();
            showAlert("A problem occurred attempting to establish a server connection.");
        }
    }

    /**
     * Receives the server's reply to the sign-off request and updates the screen.
     */
    public class CustomersRequestResponseListener implements NetworkComm.TaskResponseListener {

        //Handle a response from the call to send the signoff image
        @Override
        public void onTaskResponse(int responseCode, String response,
                                   Object state) {
            SignOffResponseDataModel respData = null;
            // Dismissed first, so every outcome below clears the dialog and lets sendImageToServer
            // run again.
            mProgressDialog.dismiss();

            try {
                // A reply that is not valid JSON for SignOffResponseDataModel shows an alert and
                // leaves the activity open for a retry.
                respData = gson.fromJson(response,
                        SignOffResponseDataModel.class);
            } catch (Exception ex) {
                showAlert("A problem occurred sending the signature image to the server, please try again");
                return;
            }

            // gson returns null for an empty reply body, and that case is reported as a missing
            // connection.
            if (respData != null) {
                if (respData.Status == BaseResponseDataModel.OrderResponseStatusEnum.SUCCESS) {
                    // The activity closes only when both Status is SUCCESS and Success is true. A
                    // SUCCESS status with Success false shows nothing and stays open.
                    if (respData.Success) {
                        showSuccess("Image successfully sent to server");
                        finish();
                    }
                } else {
                    showAlert(respData.StatusMessage);
                }
            } else {
                showAlert("There does not appear to be a Wi-Fi connection.  Please try again.");
            }
        }
    }

    /**
     * Opens the device camera to take a delivery photo into a new file owned by this app.
     */
    private void dispatchTakePictureIntent() {


        // Check for the camera permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    PERMISSION_REQUEST_CAMERA_CODE);
            return;
        }
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Continues only when some app can handle the capture intent.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // The file where the photo should go
            File photoFile = null;
            // An IOException leaves photoFile null, so nothing is launched.
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File

            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The camera writes the full-size image to this file through a FileProvider URI.
                // The authority string must match the provider the app declares.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        FileProvider.getUriForFile(this,
                                "verdant.blueechidna.prototype.fileprovider",
                                photoFile));
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
            }
        }
    }

    /**
     * Request code for the camera permission prompt.
     */
    private final static int PERMISSION_REQUEST_CAMERA_CODE = 101;

    /**
     * The name is JPEG_ plus a yyyyMMdd_HHmmss timestamp and an underscore; createTempFile adds
     * unique digits and the .jpg suffix.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // App-specific pictures folder on external storage. If it is unavailable this is null, and
        // createTempFile then uses the default temp folder.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Remember the file path for the upload
        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Loads the photo at currentPhotoPath, fits it within 500 by 500, stamps a one-line caption,
     * and returns it as base64 JPEG text. Callers pass the order or invoice number in signature.
     * Returns null when the file cannot be decoded.
     */
    private String encodeImageforUpload(String signature, String iReceived, String name, String notes, String containers) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode reads the width and height without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(currentPhotoPath, options);
        options.inSampleSize = 1;
        // Doubles the sample size while both halved sides stay at 500 or above. A 4000 by 3000
        // photo goes 1 to 2 to 4, then stops because 3000 / 8 = 375, so it decodes at 1000 by 750.
        while (options.outWidth / (options.inSampleSize * 2) >= 500
                && options.outHeight / (options.inSampleSize * 2) >= 500) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inMutable = true;
        Bitmap bitmap = BitmapFactory.decodeFile(currentPhotoPath, options);
        // The photo file may be empty if the capture was cancelled
        if (bitmap == null) {
            return null;
        }
        //scale the image down
        float scale = Math.min(500f / bitmap.getWidth(), 500f / bitmap.getHeight());
        // Scales so the longer side becomes 500: 1000 by 750 gives scale 0.5 and 500 by 375.
        // Smaller photos are enlarged, for example 300 by 200 becomes 500 by 333. Math.max keeps
        // each side at least 1 pixel for very thin images.
        bitmap = Bitmap.createScaledBitmap(bitmap,
                Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), false);

        Canvas canvas = new Canvas(bitmap);

        // The Order No part is left out when no number is given; the other parts are always
        // appended.
        String captionTxt = signature != null && signature != "" ? "Order No: " + signature : "";
        // The caption is one line with no wrapping. Any text past the right edge of the
        // image is cut off.
        captionTxt += "    Items Received: " + iReceived;
        captionTxt += "    Signee: " + name;
        captionTxt += "    Time: " + new SimpleDateFormat("HH:mm dd/MM/yy").format(new Date());
        captionTxt += "    Notes: " + notes;
        captionTxt += "    Containers: " + containers;

        Paint paint=new Paint();
        paint.setColor(Color.parseColor("#f9bf3a"));
        paint.setStyle(Paint.Style.FILL);

        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.parseColor("#FFC200"));
        textPaint.setStyle(Paint.Style.FILL);
        // The size is in raw pixels, so the caption is the same pixel height on every screen
        // density.
        textPaint.setTextSize(12);

        // draw the caption along the bottom edge of the image
        int x=0;
        // ascent is negative, so the baseline sits about half the text height above the bottom
        // edge. For example, ascent -11 and descent 3 on a 500 px high image give 500 + (3 - 11) / 2 = 496.
        int y=(int) (canvas.getHeight() + (textPaint.descent() + textPaint.ascent()) / 2);
        canvas.drawText(captionTxt, x, y, textPaint);


        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // Quality 100 keeps the most detail at the cost of a larger upload.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] byteArray = baos.toByteArray();

        String encoded = "";

        // Base64.DEFAULT breaks the output into lines of at most 76 characters.
        encoded = Base64.encodeToString(byteArray, Base64.DEFAULT);

        return encoded;
    }
}
