/*
 * Tests the scanner, scan recording, product check and tracking screens against the stub API
 * server in Robolectric. scan() registers a back camera, grants the permission, feeds the scanner
 * one NV21 preview frame with a QR code drawn by qrFrame, and returns the intent the scanner
 * starts. That lets the first test check which screen each flag combination leads to. Recording
 * tests open the detail screen with an intent from recordIntent and read its message once the
 * placeholder is replaced. The tracking list test stops the server mid-paging, restarts it with
 * fresh state and re-injects a token by reflection. It then checks paging, search results and
 * opening a detail.
 */
package com.syrirex.suka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.syrirex.suka.activity.CheckProductActivity;
import com.syrirex.suka.activity.DetailScanActivity;
import com.syrirex.suka.activity.MainActivity;
import com.syrirex.suka.activity.ProductDetailTrackingActivity;
import com.syrirex.suka.activity.ScanActivity;
import com.syrirex.suka.fragments.ProductListFragment;
import com.syrirex.suka.services.ApiServiceHelper;
import com.syrirex.suka.stub.ApiServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** The camera scan, recording a scan, checking a product and the tracking screens. */
public class ScanTest extends AppTest {

    @Test
    public void cameraScanOpensTheScreenChosenByTheStartingFlags() throws Exception {
        // With a target and no flags, the scanned code and its type go to the record screen along
        // with the target id, name and type.
        Intent user = scanIntent().putExtra("targetId", 4).putExtra("selected", "Budi Santoso").putExtra("type", "Distributor");
        Intent detail = scan(user, "SK0009");
        assertEquals(DetailScanActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("SK0009", detail.getStringExtra("barcodeContent"));
        assertEquals("QR_CODE", detail.getStringExtra("barcodeType"));
        assertEquals(4, detail.getIntExtra("targetId", 0));
        assertEquals("Budi Santoso", detail.getStringExtra("selected"));
        assertEquals("Distributor", detail.getStringExtra("type"));

        // With both flags set, the product check wins over admin tracking.
        Intent check = scan(scanIntent().putExtra("checkOriginal", true).putExtra("scanAdmin", true), "SK0001");
        assertEquals(CheckProductActivity.class.getName(), check.getComponent().getClassName());
        assertEquals("SK0001", check.getStringExtra("barcode"));

        Intent tracking = scan(scanIntent().putExtra("scanAdmin", true), "SK0002");
        assertEquals(ProductDetailTrackingActivity.class.getName(), tracking.getComponent().getClassName());
        assertEquals("SK0002", tracking.getStringExtra("barcode"));
    }

    @Test
    public void recordingAScanAwardsThePointsToTheTarget() {
        signIn("gudang.jakarta@suka.id");
        // Target 4 is the distributor this warehouse user sends to. The recording is worth 20
        // points.
        DetailScanActivity activity = open(DetailScanActivity.class, recordIntent("SK0009", 4).putExtra("selected", "Budi Santoso"));
        TextView message = activity.findViewById(R.id.message);
        // The placeholder stays until the server answers, so its replacement marks the end of the
        // request.
        waitUntil(() -> !message.getText().toString().equals("Memproses scan..."));
        assertEquals("Scan berhasil: Budi Santoso mendapat 20 poin", message.getText().toString());
        assertEquals("Distributor: Budi Santoso", ((TextView) activity.findViewById(R.id.userRole)).getText().toString());
        assertEquals("Barcode: SK0009", ((TextView) activity.findViewById(R.id.barcodeContentTextView)).getText().toString());
        assertEquals("Type Barcode: QR_CODE", ((TextView) activity.findViewById(R.id.barcodeTypeTextView)).getText().toString());
    }

    @Test
    public void refusedScansShowTheServersReason() {
        signIn("gudang.jakarta@suka.id");
        assertEquals("Produk dengan barcode SK9999 tidak ditemukan", recordedMessage("SK9999", 4));
        assertEquals("Produk SK0006 tidak ada di stok Anda atau sudah discan", recordedMessage("SK0006", 4));
        // The same valid barcode is refused for target 8 because that user has another role.
        assertEquals("Pengguna tujuan bukan Distributor", recordedMessage("SK0009", 8));
    }

    @Test
    public void scanWithAnUnknownTokenShowsTheHttpReasonInAToast() {
        signIn("gudang.jakarta@suka.id");
        // commit() writes synchronously, so the activity opened next reads the unknown token.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().putString("token", "kedaluwarsa").commit();
        DetailScanActivity activity = open(DetailScanActivity.class, recordIntent("SK0009", 4));
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Error:Unauthorized", ShadowToast.getTextOfLatestToast());
        // On an HTTP failure only the toast changes, and the message keeps its placeholder.
        assertEquals("Memproses scan...", ((TextView) activity.findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void checkProductShowsAKnownProductAndNotFoundOtherwise() {
        // No sign-in is needed, as the product check is reachable from the login screen.
        CheckProductActivity known = open(CheckProductActivity.class, new Intent().putExtra("barcode", "SK0001"));
        TextView name = known.findViewById(R.id.textViewProductName);
        waitUntil(() -> name.getText().length() > 0);
        // The container's text must match exactly, so no extra field is shown for a product found
        // this way.
        assertEquals("Nama Produk: Suka Kopi Susu 250ml\nBarcode: SK0001\nExpired: 2026-11-01\n",
                screenText(known.findViewById(R.id.productInfoContainer)));
        assertEquals(View.GONE, known.findViewById(R.id.textViewNotFound).getVisibility());

        CheckProductActivity unknown = open(CheckProductActivity.class, new Intent().putExtra("barcode", "SK9999"));
        waitUntil(() -> unknown.findViewById(R.id.textViewNotFound).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, unknown.findViewById(R.id.productInfoContainer).getVisibility());
    }

    @Test
    public void trackingDetailShowsTheProductAndOneRowPerScan() {
        signIn("admin@suka.id");
        ProductDetailTrackingActivity known = open(ProductDetailTrackingActivity.class, new Intent().putExtra("barcode", "SK0002"));
        LinearLayout scans = known.findViewById(R.id.scanList);
        waitUntil(() -> scans.getChildCount() > 0);
        String screen = screenText(known);
        assertTrue(screen, screen.contains("Nama Produk: Suka Teh Melati 350ml\nBarcode: SK0002\nHarga: Rp8000\nGudang: Gudang Jakarta\n"));
        // One row per recorded scan of SK0002, three in all.
        assertEquals(3, scans.getChildCount());
        // Each row ends with the scanning user and the receiving user, each with role, phone and
        // address.
        assertTrue(((TextView) scans.getChildAt(0)).getText().toString().endsWith(
                "\nScan oleh: Gudang Jakarta [Gudang] 081200000002, Jl. Cakung Raya No. 12, Jakarta Timur"
                        + "\nDiterima: Budi Santoso [Distributor] 081234567804, Jl. Merdeka No. 8, Bekasi"));
        assertEquals(View.GONE, known.findViewById(R.id.textViewNotFound).getVisibility());

        ProductDetailTrackingActivity unknown = open(ProductDetailTrackingActivity.class, new Intent().putExtra("barcode", "SK9999"));
        waitUntil(() -> unknown.findViewById(R.id.textViewNotFound).getVisibility() == View.VISIBLE);
        assertEquals(0, ((LinearLayout) unknown.findViewById(R.id.scanList)).getChildCount());
    }

    @Test
    @Config(qualifiers = "h800dp") // a phone's height: the default 470dp leaves the list shorter than one row
    public void trackingListPagesSearchesAndOpensTheDetail() throws Exception {
        signIn("admin@suka.id");
        MainActivity main = open(MainActivity.class);
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_product_list);
        idle();
        RecyclerView list = main.findViewById(R.id.recyclerViewProducts);
        waitUntil(() -> list.getAdapter().getItemCount() == 10 && list.getVisibility() == View.VISIBLE);
        // Page 2 fails once (server down); scrolling again must ask for page 2, not page 3.
        int port = URI.create(server.url()).getPort();
        server.stop();
        list.scrollToPosition(9); // the last row fully shown asks for page 2
        TextView status = main.findViewById(R.id.textViewStatus);
        waitUntil(() -> status.getText().toString().startsWith("Error"));
        server = ApiServer.start(port); // with fresh state: hand the list a token it knows
        // The fragment keeps the token in a private field, and the restarted server does not know
        // the old one.
        Field token = ProductListFragment.class.getDeclaredField("token");
        token.setAccessible(true);
        // blockingFirst waits for the first login response, so the token is set before the list is
        // scrolled again.
        token.set(FragmentManager.findFragment(list), new ApiServiceHelper().login("admin@suka.id", "rahasia123").blockingFirst().body().getToken());
        // Scrolling to the top and back re-triggers the load at row 9.
        list.scrollToPosition(0);
        idle();
        list.scrollToPosition(9);
        waitUntil(() -> list.getAdapter().getItemCount() == 13);
        // 13 distinct barcodes for 13 items means no page was loaded twice.
        assertEquals(13, barcodes(list).size());

        // Typing, then submitting: both requests' answers must not be added together.
        ((SearchView) main.findViewById(R.id.searchView)).setQuery("kopi", true);
        waitUntil(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        // The sleep and idle let a late answer from the typing request arrive. The count must stay
        // at 2, not grow.
        Thread.sleep(500);
        idle();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(new HashSet<>(Arrays.asList("SK0001", "SK0008")), barcodes(list));

        // The first row is SK0001, and a click starts tracking for that barcode.
        list.getChildAt(0).performClick();
        Intent detail = nextStarted(main);
        assertEquals(ProductDetailTrackingActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("SK0001", detail.getStringExtra("barcode"));
    }

    private static Intent scanIntent() {
        // An explicit intent to the scanner, which scan() then fills with flags and target extras.
        return new Intent(RuntimeEnvironment.getApplication(), ScanActivity.class);
    }

    /** Starts the scanner with the intent, shows the camera a QR code of the text, returns the screen it opens. */
    private static Intent scan(Intent intent, String text) throws Exception {
        // Registering camera 0 as back-facing lets the scanner open a camera under Robolectric.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ScanActivity activity = open(ScanActivity.class, intent);
        // The scanner's camera is private, so it is reached by reflection to take its preview size
        // and feed it a frame.
        Camera camera = (Camera) field(field(activity, "codeScanner"), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The frame must match the preview size so the decoder reads the buffer as the right
        // image.
        shadowOf(camera).invokePreviewCallback(qrFrame(text, size.width, size.height));
        Intent[] next = new Intent[1];
        // The assignment inside the condition keeps the started intent, and the array lets the
        // lambda store it.
        waitUntil(() -> (next[0] = nextStarted(activity)) != null);
        return next[0];
    }

    /**
     * getDeclaredField looks only at the object's own class, so the field must be declared there
     * and not in a superclass.
     */
    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** An NV21 frame: white, with the QR code (4 pixels a module, quiet zone included) in the corner. */
    private static byte[] qrFrame(String text, int width, int height) throws Exception {
        // A requested size of 0 by 0 gives the smallest matrix, one entry per module.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0);
        // NV21 has a full-size luma plane followed by interleaved chroma at half size. For 640 by
        // 480 that is 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        // Luma 255 is white.
        Arrays.fill(frame, 0, width * height, (byte) 255);
        // Chroma 128 is neutral, so the frame has no colour.
        Arrays.fill(frame, width * height, frame.length, (byte) 128);
        // Each module becomes a 4 by 4 block: pixel (9, 5) takes module (2, 1). The frame must be
        // at least four times the matrix in each direction, or rows run into each other or past
        // the luma plane.
        for (int y = 0; y < code.getHeight() * 4; y++) {
            for (int x = 0; x < code.getWidth() * 4; x++) {
                // Only luma is set to 0, which draws black modules on the white frame.
                if (code.get(x / 4, y / 4)) frame[y * width + x] = 0;
            }
        }
        return frame;
    }

    private static Intent recordIntent(String barcode, int targetId) {
        // Every recording uses the Distributor type and a QR code type, so only the barcode and
        // target vary between tests.
        return new Intent().putExtra("barcodeContent", barcode).putExtra("barcodeType", "QR_CODE")
                .putExtra("targetId", targetId).putExtra("type", "Distributor");
    }

    private String recordedMessage(String barcode, int targetId) {
        // Waits on the same placeholder as the recording test, so the result is the final message,
        // success or refusal.
        TextView message = open(DetailScanActivity.class, recordIntent(barcode, targetId)).findViewById(R.id.message);
        waitUntil(() -> !message.getText().toString().equals("Memproses scan..."));
        return message.getText().toString();
    }

    /**
     * The cast lets bindViewHolder take holders of the adapter's unknown type.
     */
    @SuppressWarnings("unchecked")
    private static Set<String> barcodes(RecyclerView list) {
        Set<String> found = new HashSet<>();
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            ((RecyclerView.Adapter<RecyclerView.ViewHolder>) adapter).bindViewHolder(holder, i);
            // The shown text starts with a label, and stripping its length leaves just the
            // barcode.
            found.add(((TextView) holder.itemView.findViewById(R.id.textViewProductBarcode)).getText().toString().substring("Product Barcode: ".length()));
        }
        return found;
    }
}
