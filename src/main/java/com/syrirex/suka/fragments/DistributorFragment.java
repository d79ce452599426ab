/*
 * Shows a paged ranking of distributors fetched through ApiServiceHelper, and can export the
 * loaded rows to a PDF in the public Downloads folder. onCreateView reads the saved token,
 * requests page 1 and adds a scroll listener that calls loadMoreData when the last row is fully
 * visible. fetchData runs each request off the main thread, and handleResponse appends the rows,
 * recomputes isLastPage and refreshes the count line. currentPage, isLoading and isLastPage are
 * shared by these paths, and setFilter restarts them from page 1. createPdf lays the adapter's
 * items out on A4 pages and uses calculateRowHeight to decide when a row needs a new page.
 */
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

public class DistributorFragment extends Fragment {
    private RecyclerView recyclerView;
    private RankingAdapter adapter;
    private List<RankingItem> rankingItemList;
    /**
     * True from the moment a request is made until its response or error is handled; while it is
     * set, the scroll listener asks for no further page.
     */
    private boolean isLoading = false;
    /**
     * Set from each successful response: it becomes true once the adapter holds at least the
     * server's total, and that stops paging.
     */
    private boolean isLastPage;
    /**
     * Page number of the latest request. Page 1 is asked for first, loadMoreData raises the number
     * before asking, and a failure lowers it again.
     */
    private int currentPage = 1;
    /**
     * Period key sent with every request; handleResponse also matches it to choose the wording of
     * the count line.
     */
    private String filter = "1_month";
    /**
     * Holds the running requests so that setFilter and onDestroy can cancel them.
     */
    private CompositeDisposable disposable = new CompositeDisposable();
    private ApiServiceHelper apiServiceHelper = new ApiServiceHelper();
    /**
     * Total number of rows the server reports for the current filter.
     */
    int totalData = 0;
    TextView tvInfo;
    Button savePdf;
    /**
     * startDate and endDate come from the latest successful response and feed the PDF header.
     * Until such a response arrives they are null, and string concatenation prints them as "null".
     */
    String token, startDate, endDate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ranking_list, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        // The list handed to the adapter; the scroll listener compares the last visible position
        // with this list's size.
        rankingItemList = new ArrayList<>();
        adapter = new RankingAdapter(rankingItemList);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        tvInfo = view.findViewById(R.id.info);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager != null) {
                    int lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                    if (!isLoading && !isLastPage) {
                        // Paging starts only once the last loaded item is fully visible; isLoading
                        // blocks a second request until the current page, the first one too, is
                        // handled.
                        if (lastVisibleItemPosition == rankingItemList.size() - 1) {
                            loadMoreData();
                        }
                    }
                }
            }
        });

        // The token may be null when none was stored; it is passed to every request as it is.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        token = sharedPreferences.getString("token", null);

        // Starts loading page 1 for the default filter while the view is being built.
        fetchData(token, filter);

        savePdf = view.findViewById(R.id.save_pdf);
        savePdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createPdf(adapter.getRankingItems(), startDate, endDate, getContext());  // Panggil createPdf dengan daftar item ranking
            }
        });

        // Initialize PDFBox
        PDFBoxResourceLoader.init(getContext());


        return view;
    }

    /**
     * The adapter null check covers a call made before onCreateView has built the list. isLastPage
     * keeps its old value until the first page of the new filter arrives, but fetchData sets
     * isLoading, which holds off the scroll listener in the meantime.
     */
    public void setFilter(String filter) {
        this.filter = filter;
        // A page still on its way belongs to the old filter, so it is dropped, not appended.
        disposable.clear();
        currentPage = 1;
        if (adapter != null) {
            adapter.clear();
        }
        fetchData(token, filter);
    }

    /**
     * On a request error the user is told, and paging is freed with the page number taken back,
     * so the next scroll asks for the same page again.
     */
    private void fetchData(String token, String filter) {
        if (disposable != null) {
            isLoading = true;
            // The page sent is currentPage as it stands at call time. The network work runs on the
            // io scheduler, and results arrive on the main thread, where the views and paging
            // fields are changed.
            disposable.add(apiServiceHelper.getRewardsRank(token, "Distributor", filter, currentPage)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            response -> handleResponse(response),
                            error -> {
                                isLoading = false;
                                if (currentPage > 1) currentPage--;
                                // The fragment may be detached when the error arrives; getContext
                                // is then null and no toast is shown.
                                if (getContext() != null) {
                                    Toast.makeText(getContext(), "Gagal memuat data: " + error.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                    )
            );
        }
    }

    /**
     * Runs on the main thread for every response that reaches the subscriber, whether it succeeded
     * or not.
     */
    private void handleResponse(Response<RankingResponse> response) {
        if (response.isSuccessful() && response.body() != null) {
            List<RankingItem> newItems = response.body().getData();
            totalData = response.body().getTotal();
            startDate = response.body().getStartDate();
            endDate = response.body().getEndDate();
            addDataToList(newItems);

            Log.e("AFragment", "total: "+adapter.getItemCount()+" b:"+totalData);
            // Example: with a total of 25 and ten rows per page, the adapter count goes 10, 20,
            // 25, so paging stops after the third page. A total of 0 ends paging after the first
            // response.
            if(adapter.getItemCount() >= totalData){
                isLastPage = true;
            }else {
                isLastPage = false;
            }

            isLoading = false;
        } else {
            // Handle error: the next scroll asks for the same page again.
            Log.e("ProfileFragment", "Failed to update profile: " + response.message());
            isLoading = false;
            if (currentPage > 1) currentPage--;
        }

        // The count line is refreshed after a failed response too. For a filter outside the six
        // keys below, the text stays as it was.
        if(tvInfo!=null) {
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

    /**
     * Called only from the scroll listener, after it has checked isLoading and isLastPage. The
     * flag is raised here so that it is already up when the page number moves.
     */
    private void loadMoreData() {
        isLoading = true;
        currentPage++;
        fetchData(token, filter);
    }

    private void addDataToList(List<RankingItem> newItems) {
        adapter.addItems(newItems);
    }

    /**
     * Builds the whole PDF in memory and writes it on the calling thread, which is the main thread
     * when the button triggers it. Every page repeats the two-line header.
     */
    public void createPdf(List<RankingItem> rankingItems, String startDate, String endDate, Context context) {
        PDDocument document = new PDDocument();
        PDPage page = new PDPage(PDRectangle.A4);
        document.addPage(page);

        try {
            PDPageContentStream contentStream = new PDPageContentStream(document, page);
            contentStream.setFont(PDType1Font.HELVETICA_BOLD, 12);
            // A leading of 14.5 is the line step that newLine uses here, and the same step
            // calculateRowHeight uses to add up a row's height.
            contentStream.setLeading(14.5f);

            // On A4, about 595 by 842 points, this puts the header baseline near 792 and leaves
            // 50-point side margins, so a line of text may span about 495 points.
            float startY = page.getMediaBox().getHeight() - 50;
            float pageWidth = page.getMediaBox().getWidth() - 100;

            // Write header
            contentStream.beginText();
            // The date line is one leading, 14.5 points, below the title.
            contentStream.newLineAtOffset(50, startY);
            contentStream.showText("Rangking Performance Distributor");
            contentStream.newLine();  // Create a new line
            contentStream.showText("Data range: " + startDate + " - " + endDate);
            contentStream.endText();

            // The top of the first row, two lines below the header's baseline
            float y = startY - 29f;

            // i counts rows across all pages, so the rank shown is the item's 1-based position in
            // the list.
            int i = 0;
            for (RankingItem item : rankingItems) {
                // The extra 5 points separate one row from the next. Example: six one-line cells
                // give 6 × 14.5 + 5 = 92.
                float rowHeight = calculateRowHeight(contentStream, item, pageWidth) + 5f;

                // A row that would end below the 50-point bottom margin starts a new page with its
                // own header. With 92-point rows, y falls from about 763 by 92 per row, so seven
                // rows fit: after them y is about 119, and 119 − 92 < 50.
                if (y - rowHeight < 50) {
                    contentStream.close();
                    page = new PDPage(PDRectangle.A4);
                    document.addPage(page);
                    contentStream = new PDPageContentStream(document, page);
                    contentStream.setFont(PDType1Font.HELVETICA_BOLD, 12);
                    contentStream.setLeading(14.5f);
                    y = startY - 29f;

                    contentStream.beginText();
                    contentStream.newLineAtOffset(50, startY);
                    contentStream.showText("Rangking Performance Distributor");
                    contentStream.newLine();  // Create a new line
                    contentStream.showText("Data range: " + startDate + " - " + endDate);
                    contentStream.endText();
                }

                y -= rowHeight;
                float cellYPosition = y + rowHeight - 14.5f; // First baseline one line below the row's top

                contentStream.beginText();
                // The rank is drawn at x 50 and the detail lines at x 100, both starting on the
                // same first baseline.
                contentStream.newLineAtOffset(50, cellYPosition);
                i++;
                contentStream.showText("Rank: " + i);
                contentStream.endText();

                contentStream.beginText();
                contentStream.newLineAtOffset(100, cellYPosition);
                contentStream.showText("Name: "+ item.getName());
                contentStream.newLine();
                contentStream.showText("Poin: " + item.getAvailable_points());
                contentStream.newLine();
                contentStream.showText("Email: " + item.getEmail());
                contentStream.newLine();
                contentStream.showText("Phone: " + item.getPhone());
                contentStream.newLine();

                // Greedy word wrap: lastSpace marks the end of the longest prefix that fits; when
                // the next word overflows, that prefix is emitted and the rest continues on a new
                // line, measured from its start. A first word wider than the line is emitted whole.
                String text = "Address: "+item.getAddress();
                int lastSpace = 0;
                while (text.length() > 0) {
                    // Searching from lastSpace + 1 skips the space already accepted, so each pass
                    // lengthens the prefix by one word.
                    int spaceIndex = text.indexOf(' ', lastSpace + 1);
                    if (spaceIndex < 0) {
                        spaceIndex = text.length();
                    }
                    String subString = text.substring(0, spaceIndex);
                    // getStringWidth measures in thousandths of the font size, so dividing by 1000
                    // and multiplying by 12 gives points at size 12.
                    float subWidth = PDType1Font.HELVETICA_BOLD.getStringWidth(subString) / 1000 * 12;
                    // lastSpace > 0 means at least one word fits on the line. Without this check,
                    // an overlong first word would emit an empty prefix and leave text unchanged,
                    // so the loop would never end.
                    if (subWidth > pageWidth && lastSpace > 0) {
                        contentStream.showText(text.substring(0, lastSpace));
                        // trim removes the space that lastSpace pointed at, so the next line does
                        // not start with it.
                        text = text.substring(lastSpace).trim();
                        contentStream.newLine();
                        lastSpace = 0;
                    } else {
                        if (spaceIndex == text.length()) {
                            contentStream.showText(text);
                            text = "";
                        } else {
                            lastSpace = spaceIndex;
                        }
                    }
                }

                contentStream.endText();
            }

            // Only the last page's stream is still open at this point; each earlier one was closed
            // when its page filled.
            contentStream.close();

            // Save the PDF to the Downloads directory
            String downloadsPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();
            // Each export is saved under the same file name in Downloads.
            File file = new File(downloadsPath, "ranking_distributor.pdf");
            document.save(file);
            document.close();
            Toast.makeText(context, "PDF saved to " + file.getAbsolutePath(), Toast.LENGTH_SHORT).show();
        } catch (IOException | IllegalArgumentException e) {
            // The font throws IllegalArgumentException for a character it cannot encode, such as a
            // line break or a non-Latin letter in a name or address.
            Log.e("AgentFragment", "Error writing PDF", e);
            Toast.makeText(context, "Error saving PDF: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            // Closing again after a save does nothing; after an error it releases the document.
            IOUtils.closeQuietly(document);
        }
    }

    /**
     * Estimates a row's height before it is drawn. Each of the six cells counts as one 14.5-point
     * line, or as ceil(width / pageWidth) lines when it is wider than pageWidth.
     */
    private float calculateRowHeight(PDPageContentStream contentStream, RankingItem item, float pageWidth) throws IOException {
        float totalHeight = 0;
        contentStream.setFont(PDType1Font.HELVETICA_BOLD, 12);
        String[] cells = {
                "No: " + item.getName(),
                "Name: " + item.getName(),
                "Poin: " + item.getAvailable_points(),
                "Email: " + item.getEmail(),
                "Phone: " + item.getPhone(),
                "Address: " + item.getAddress()
        };
        for (String cell : cells) {
            float textWidth = PDType1Font.HELVETICA_BOLD.getStringWidth(cell) / 1000 * 12;
            if (textWidth > pageWidth) {
                // Example: a cell 1000 points wide against a pageWidth of about 495 gives
                // ceil(2.02) = 3 lines, which is 43.5 points.
                int lines = (int) Math.ceil(textWidth / pageWidth);
                totalHeight += lines * 14.5f;
            } else {
                totalHeight += 14.5f;
            }
        }

        return totalHeight;
    }
}
