package com.syrirex.suka.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrirex.suka.R;
import com.syrirex.suka.adapter.RankingAdapter;
import com.syrirex.suka.models.RankingItem;
import com.syrirex.suka.models.services.RankingResponse;
import com.syrirex.suka.services.ApiServiceHelper;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.io.IOUtils;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.font.PDType1Font;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * Shows a paged ranking of Reseller users for the selected time range and can export the rows
 * currently held by the adapter to a PDF in the Downloads directory.
 */
public class ResellerFragment extends Fragment {

    private RecyclerView recyclerView;
    private RankingAdapter adapter;
    private List<RankingItem> rankingItemList;
    private boolean isLoading = false;
    private boolean isLastPage;
    /**
     * Pages are 1-based; setFilter resets this to 1 and loadMoreData increments it before each
     * further request, which takes it back when the page does not come.
     */
    private int currentPage = 1;
    private String filter = "1_month";
    private CompositeDisposable disposable = new CompositeDisposable();
    private ApiServiceHelper apiServiceHelper = new ApiServiceHelper();
    TextView tvInfo;
    int totalData = 0;
    String token;
    Button savePdf;

    String startDate, endDate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        View view = inflater.inflate(R.layout.fragment_ranking_list, viewGroup, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        rankingItemList = new ArrayList<>();
        adapter = new RankingAdapter(rankingItemList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        tvInfo = view.findViewById(R.id.info);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager != null) {
                    // Only a fully visible last row triggers paging, so a partly shown final row
                    // does not fetch the next page yet.
                    int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
                    if (!isLoading && !isLastPage) {
                        // rankingItemList is the list handed to the adapter, so its size tracks
                        // the rows shown; with an empty list both sides are -1, which is why
                        // isLoading is set while the first page is on its way too.
                        if (lastVisibleItem == rankingItemList.size() - 1) {
                            loadMoreData();
                        }
                    }
                }
            }
        });

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        token = sharedPreferences.getString("token", null);
        // The first page is requested as soon as the view exists, using the default "1_month"
        // range.
        fetchData(token, filter);

        savePdf = view.findViewById(R.id.save_pdf);
        savePdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createPdf(adapter.getRankingItems(), startDate, endDate ,getContext());
            }
        });

        // PDFBox for Android must be initialised with a context before a document is built, so
        // this has to run before the first createPdf call.
        PDFBoxResourceLoader.init(getContext());

        return view;
    }

    /**
     * Switching range restarts paging from page 1 and empties the adapter before fetching, so rows
     * from the old range are not mixed with the new one.
     */
    public void setFilter(String range) {
        filter = range;
        // A page still on its way belongs to the old range, so it is dropped, not appended.
        disposable.clear();
        currentPage = 1;
        if (adapter != null) adapter.clear();
        fetchData(token, filter);
    }

    private void fetchData(String token, String range) {
        if (disposable != null) {
            isLoading = true;
            disposable.add(apiServiceHelper.getRewardsRank(token, "Reseller", range, currentPage)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {
                        handleResponse(response);
                    }, throwable -> {
                        // The page did not come: the next scroll asks for it again.
                        isLoading = false;
                        if (currentPage > 1) currentPage--;
                        if (getContext() != null) {
                            Toast.makeText(getContext(), "Gagal memuat data: " + throwable.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }));
        }
    }

    /**
     * Appends one page of results, then marks the last page once the adapter holds at least the
     * server's total; for example 40 rows against a total of 40 stops further loads.
     */
    private void handleResponse(Response<RankingResponse> response) {
        if (response.isSuccessful() && response.body() != null) {
            List<RankingItem> result = response.body().getData();
            // startDate and endDate are kept from the latest response and later printed as the
            // range in the PDF header.
            totalData = response.body().getTotal();
            startDate = response.body().getStartDate();
            endDate = response.body().getEndDate();
            addDataToList(result);
            Log.e("AFragment", "total: " + adapter.getItemCount() + " b:" + totalData);
            if (adapter.getItemCount() >= totalData) {
                isLastPage = true;
            } else {
                isLastPage = false;
            }
            isLoading = false;
        } else {
            Log.e("ProfileFragment", "Failed to update profile: " + response.message());
            // The page did not come: the next scroll asks for it again.
            isLoading = false;
            if (currentPage > 1) currentPage--;
        }
        // Update tvInfo
        if (tvInfo != null) {
            // Only these six range keys produce an info text; any other filter value leaves the
            // previous text in place.
            if (filter.equals("1_month")) {
                tvInfo.setText("Menampilkan " + adapter.getItemCount() + "/" + totalData + " data 1 bulan terakhir");
            }
            if (filter.equals("1_days")) {
                tvInfo.setText("Menampilkan " + adapter.getItemCount() + "/" + totalData + " data 1 hari terakhir");
            }
            if (filter.equals("1_weeks")) {
                tvInfo.setText("Menampilkan " + adapter.getItemCount() + "/" + totalData + " data 1 minggu terakhir");
            }
            if (filter.equals("3_months")) {
                tvInfo.setText("Menampilkan " + adapter.getItemCount() + "/" + totalData + " data 3 bulan terakhir");
            }
            if (filter.equals("6_months")) {
                tvInfo.setText("Menampilkan " + adapter.getItemCount() + "/" + totalData + " data 6 bulan terakhir");
            }
            if (filter.equals("1_year")) {
                tvInfo.setText("Menampilkan " + adapter.getItemCount() + "/" + totalData + " data 1 tahun terakhir");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A page still on its way must not reach the views of a destroyed fragment.
        disposable.clear();
    }

    private void loadMoreData() {
        isLoading = true;
        currentPage++;
        // Perform the API call to load more data
        fetchData(token, filter);
    }

    private void addDataToList(List<RankingItem> result) {
        // Add new data to the existing list
        adapter.addItems(result);
    }

    /**
     * Lays out a header and one block per item on A4 pages, starting a new page when the next
     * block would cross the bottom margin, then writes ranking_reseller.pdf and reports the path
     * in a toast.
     */
    public void createPdf(List<RankingItem> results, String startDate, String endDate, Context context) {
        PDDocument document = new PDDocument();
        PDPage page = new PDPage(PDRectangle.A4);
        document.addPage(page);

        try {
            float margin = 50;
            // PDF coordinates grow upward, so the top edge minus the margin is where drawing
            // starts and y decreases as rows are added.
            float yStart = page.getMediaBox().getHeight() - margin;
            // Usable width is the page width less both margins, about 495 points on A4; text wider
            // than this is wrapped.
            float tableWidth = page.getMediaBox().getWidth() - 2 * margin;
            float cellMargin = 5f;
            // A row's first baseline lies this far below the row's top.
            float textOffset = 14.5f;

            PDPageContentStream contentStream = new PDPageContentStream(document, page);
            contentStream.setFont(PDType1Font.HELVETICA_BOLD, 12);
            contentStream.setLeading(14.5f);

            float yPosition = yStart;

            // Add header with heading, date range
            contentStream.beginText();
            contentStream.newLineAtOffset(margin, yPosition);
            contentStream.showText("Ranking Performance Reseller");
            contentStream.newLine();
            contentStream.showText("Data range: " + startDate + " - " + endDate);
            contentStream.endText();

            // The first row's top lies two lines below the header baseline, at the 14.5 leading.
            yPosition -= 29f;

            int rowNumber = 0;
            for (RankingItem item : results) {
                // The height estimate includes a "No:" line built from the name, so it counts six
                // lines while five labelled lines are drawn.
                float rowHeightNeeded = calculateRowHeight(contentStream, item, tableWidth) + cellMargin;

                // Check if we need a new page
                if (yPosition - rowHeightNeeded < margin) {
                    contentStream.close();
                    page = new PDPage(PDRectangle.A4);
                    document.addPage(page);
                    contentStream = new PDPageContentStream(document, page);
                    // Each new content stream starts without a font or leading, so both are set
                    // again before any text is shown.
                    contentStream.setFont(PDType1Font.HELVETICA_BOLD, 12);
                    contentStream.setLeading(14.5f);
                    yPosition = page.getMediaBox().getHeight() - margin;

                    // Add header
                    contentStream.beginText();
                    contentStream.newLineAtOffset(margin, yPosition);
                    contentStream.showText("Ranking Performance Reseller");
                    contentStream.newLine();
                    contentStream.showText("Data range: " + startDate + " - " + endDate);
                    contentStream.endText();

                    yPosition -= 29f;
                }

                yPosition -= rowHeightNeeded;
                contentStream.beginText();
                // Rank and the detail fields go in separate text blocks on the same baseline, the
                // details shifted 50 points right of the rank; lines go down from the row's top.
                contentStream.newLineAtOffset(margin, yPosition + rowHeightNeeded - textOffset);
                contentStream.showText("Rank: " + (++rowNumber));
                contentStream.endText();
                contentStream.beginText();
                contentStream.newLineAtOffset(margin + 50, yPosition + rowHeightNeeded - textOffset);
                contentStream.showText("Name: " + item.getName());
                contentStream.newLine();
                contentStream.showText("Poin: " + item.getAvailable_points());
                contentStream.newLine();
                contentStream.showText("Email: " + item.getEmail());
                contentStream.newLine();
                contentStream.showText("Phone: " + item.getPhone());
                contentStream.newLine();
                // Handle long address text
                String address = "Address: " + item.getAddress();
                // Greedy word wrap: lastSpace marks the end of the longest prefix that still fits;
                // when the next word overflows, that prefix is printed and the rest carried to a
                // new line. A first word wider than the table is printed whole.
                int lastSpace = 0;
                while (address.length() > 0) {
                    int spaceIndex = address.indexOf(' ', lastSpace + 1);
                    if (spaceIndex < 0) {
                        spaceIndex = address.length();
                    }
                    String subString = address.substring(0, spaceIndex);
                    // Type 1 font widths are in thousandths of the font size, so width times 12
                    // divided by 1000 gives points at 12 pt.
                    float subWidth = 12 * PDType1Font.HELVETICA_BOLD.getStringWidth(subString) / 1000;
                    if (subWidth > tableWidth && lastSpace > 0) {
                        contentStream.showText(address.substring(0, lastSpace));
                        address = address.substring(lastSpace).trim();
                        contentStream.newLine();
                        lastSpace = 0;
                    } else if (spaceIndex == address.length()) {
                        contentStream.showText(address);
                        address = "";
                    } else {
                        lastSpace = spaceIndex;
                    }
                }
                contentStream.endText();
            }

            contentStream.close();

            // Save the document to the Downloads directory
            String dirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();
            File file = new File(dirPath, "ranking_reseller.pdf");
            // The file name is fixed, so each export replaces the previous file at the same path.
            document.save(file);
            document.close();

            // Notify the user that the PDF has been saved
            Toast.makeText(context, "PDF saved to " + file.getAbsolutePath(), Toast.LENGTH_SHORT).show();

        } catch (IOException | IllegalArgumentException e) {
            // The font throws IllegalArgumentException for a character it cannot encode, such as a
            // line break or a non-Latin letter in a name or address.
            Log.e("AgentFragment", "Error writing PDF", e);
            // Notify the user about the error
            Toast.makeText(context, "Error saving PDF: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            // Closing again after a save does nothing; after an error it releases the document.
            IOUtils.closeQuietly(document);
        }
    }

    /**
     * Estimates a row's height as 14.5 points per line, with wide lines counted as ceil(width /
     * tableWidth) lines; for example a 1,200 point line in a 495 point table counts as 3 lines.
     */
    private float calculateRowHeight(PDPageContentStream contentStream, RankingItem item, float tableWidth) throws IOException {
        float fontSize = 12f;
        // Sets the font on the stream as a side effect; the caller relies on the same font for the
        // text it then draws.
        contentStream.setFont(PDType1Font.HELVETICA_BOLD, fontSize);

        String[] lines = {
                "No: " + item.getName(),
                "Name: " + item.getName(),
                "Poin: " + item.getAvailable_points(),
                "Email: " + item.getEmail(),
                "Phone: " + item.getPhone(),
                "Address: " + item.getAddress()
        };

        float totalHeight = 0;
        for (String line : lines) {
            float lineWidth = fontSize * PDType1Font.HELVETICA_BOLD.getStringWidth(line) / 1000;
            if (lineWidth > tableWidth) {
                int numLines = (int) Math.ceil(lineWidth / tableWidth);
                totalHeight += numLines * 14.5f;
            } else {
                totalHeight += 14.5f;
            }
        }
        return totalHeight;
    }
}
