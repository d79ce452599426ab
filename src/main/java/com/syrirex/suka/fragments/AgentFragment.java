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

public class AgentFragment extends Fragment {

    private RecyclerView recyclerView;
    private RankingAdapter adapter;
    private boolean isLoading = false;
    private boolean isLastPage;
    private int currentPage = 1;
    private String filter = "1_month";
    private List<RankingItem> rankingItemList;
    private CompositeDisposable disposable = new CompositeDisposable();
    private ApiServiceHelper apiServiceHelper = new ApiServiceHelper();
    String token;
    TextView tvInfo;
    Button savePdf;
    String startDate,endDate;

    int totalData = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ranking_list, container, false);

        // The adapter is built on rankingItemList, and the scroll check compares against this
        // list's size. Both must refer to the list the adapter fills.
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
                    // Uses the last completely visible row, so loading starts only when the final
                    // loaded row is fully on screen.
                    int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();

                    // isLoading blocks a second request while any page, the first one too, is on
                    // its way. isLastPage stops requests once the adapter holds as many rows as
                    // the server total.
                    if (!isLoading && !isLastPage && lastVisibleItem == rankingItemList.size() - 1) {
                        loadMoreData();
                    }
                }
            }
        });

        // Load initial data
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // The token may be null when nothing is stored. It is passed to the request unchanged.
        token = sharedPreferences.getString("token", null);
        fetchData(token, filter);

        savePdf = view.findViewById(R.id.save_pdf);
        savePdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createPdf(adapter.getRankingItems(),startDate,endDate, getContext());
            }
        });

        // PDFBox on Android needs its resources initialised before fonts are used. Here that
        // happens before any click can call createPdf.
        PDFBoxResourceLoader.init(getContext());

        return view;
    }

    public void setFilter(String filter) {
        this.filter = filter;
        // A page still on its way belongs to the old range, so it is dropped, not appended.
        disposable.clear();
        // Page 1 must be set before fetchData, because fetchData reads currentPage.
        currentPage = 1; // Reset pagination when filter changes
        if (adapter != null) {
            // Clears the old rows so the new filter's first page does not append to the previous
            // results.
            adapter.clear();
        }
        fetchData(token, filter);

    }

    private void fetchData(String token, String filter) {
        if (disposable != null) {
            isLoading = true;
            disposable.add(apiServiceHelper.getRewardsRank(token, "Agen", filter, currentPage)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            this::handleResponse,
                            error -> {
                                // The page did not come: the next scroll asks for it again.
                                isLoading = false;
                                if (currentPage > 1) currentPage--;
                                if (getContext() != null) {
                                    Toast.makeText(getContext(), "Gagal memuat data: " + error.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                    ));
        }
    }

    private void handleResponse(Response<RankingResponse> response) {
        if (response.isSuccessful() && response.body() != null) {
            List<RankingItem> data = response.body().getData();
            // The server total decides the end of paging. For example, with a total of 45 and 20
            // rows per page, page 3 brings the adapter to 45 and isLastPage becomes true.
            totalData = response.body().getTotal();
            startDate = response.body().getStartDate();
            endDate = response.body().getEndDate();

            // Rows are added before the counts are compared, so the comparison includes this page.
            addDataToList(data);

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
        // The info text is refreshed after every response. Only the six listed filter keys change
        // it.
        if (tvInfo!=null) {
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
        // The page number goes up before the request, so the response is appended as the next
        // page.
        currentPage++;
        fetchData(token, filter);
    }

    private void addDataToList(List<RankingItem> newItems) {
        adapter.addItems(newItems);
    }

    /**
     * Builds an A4 report with one block per ranking item. It adds a new page, repeating the
     * header, whenever the next block would go below the 50-point bottom margin. The file is
     * written to the public Downloads folder, replacing ranking_agent.pdf.
     */
    public void createPdf(List<RankingItem> rankingItems, String from, String to, Context context) {
        PDDocument document = new PDDocument();
        PDPage page = new PDPage(PDRectangle.A4);
        document.addPage(page);

        try {
            PDPageContentStream contentStream = new PDPageContentStream(document, page);
            contentStream.setFont(PDType1Font.HELVETICA_BOLD, 12);
            contentStream.setLeading(14.5f);

            // PDF y coordinates grow upward, so the top margin is height minus 50. On A4 (about
            // 841.9 points high) that is about 791.9.
            float startY = page.getMediaBox().getHeight() - 50;
            // The usable text width is the page width minus 50 points on each side. On A4 that is
            // 595.28 − 100 = 495.28.
            float pageWidth = page.getMediaBox().getWidth() - 100; // Margins of 50 pixels on each side

            // Add the header on the first page
            contentStream.beginText();
            contentStream.newLineAtOffset(50, startY);
            contentStream.showText("Rangking Performance Agent");
            contentStream.newLine();
            contentStream.showText("Data range: " + from + " - " +to);
            contentStream.endText();

            // The row cursor is the top of the next row, two lines below the header baseline. For
            // example, 791.9 − 29 = 762.9, and the first row's top text line is at 762.9 − 14.5 =
            // 748.4.
            startY -= 29f; // Row cursor offset, rows are placed below it by their full height

            int rowNumber = 0;
            for (RankingItem item : rankingItems) {
                // Calculate the height needed for the current row, plus padding
                float rowHeight = calculateRowHeight(contentStream, item, pageWidth) + 5;

                // The check runs before drawing, so a row is never split across two pages.
                if (startY - rowHeight < 50) {
                    contentStream.close();
                    page = new PDPage(PDRectangle.A4);
                    document.addPage(page);
                    // A new content stream starts with no font or leading, so both must be set
                    // again before any showText.
                    contentStream = new PDPageContentStream(document, page);
                    contentStream.setFont(PDType1Font.HELVETICA_BOLD, 12);
                    contentStream.setLeading(14.5f);
                    startY = page.getMediaBox().getHeight() - 50;
                    // Repeat the header on the new page
                    contentStream.beginText();
                    contentStream.newLineAtOffset(50, startY);
                    contentStream.showText("Rangking Performance Agent");
                    contentStream.newLine();
                    contentStream.showText("Data range: " + from + " - " +to);
                    contentStream.endText();

                    startY -= 29f; // Row cursor offset, rows are placed below it by their full height
                }

                // The row's text origin is one line below its top edge. Lines then go downward
                // from there by the leading and stay inside the row.
                startY -= rowHeight;

                // Adjust the y position to match the row height
                float textY = startY + rowHeight - 14.5f; // One line below the row's top

                // Draw the text for the current row
                contentStream.beginText();
                contentStream.newLineAtOffset(50, textY);
                // The rank is the position in the list passed in, counted across all pages, not a
                // value from the item.
                rowNumber++;

                contentStream.showText("Rank: " + rowNumber);
                contentStream.endText();

                contentStream.beginText();
                contentStream.newLineAtOffset(100, textY);
                contentStream.showText("Name: " + item.getName());
                contentStream.newLine();
                contentStream.showText("Poin: " + item.getAvailable_points());
                contentStream.newLine();
                contentStream.showText("Email: " + item.getEmail());
                contentStream.newLine();
                contentStream.showText("Phone: " + item.getPhone());
                contentStream.newLine();

                // Handle multiline text for address
                String address = "Address: " + item.getAddress();
                // index marks the end of the longest prefix, ending at a space, that is known to
                // fit. The loop stretches it one word at a time.
                int index = 0;
                while (address.length() > 0) {
                    int nextSpace = address.indexOf(' ', index + 1);
                    if (nextSpace < 0) {
                        nextSpace = address.length();
                    }
                    String subString = address.substring(0, nextSpace);
                    // PDFBox font widths are in 1/1000 of the font size. For example, 20000 units
                    // at 12 pt is 20000 / 1000 × 12 = 240 points.
                    float subWidth = PDType1Font.HELVETICA_BOLD.getStringWidth(subString) / 1000 * 12;

                    // The prefix up to the next word is too wide, so the part known to fit is
                    // written and the rest starts a new line, measured again from its start. A
                    // first word wider than the line has no such part and is written whole.
                    if (subWidth > pageWidth && index > 0) {
                        contentStream.showText(address.substring(0, index));
                        address = address.substring(index).trim();
                        contentStream.newLine();
                        index = 0;
                    } else {
                        // The whole remaining text fits, so it is written and the loop ends.
                        if (nextSpace == address.length()) {
                            contentStream.showText(address);
                            address = "";
                        } else {
                            index = nextSpace;
                        }
                    }
                }

                contentStream.endText();
            }

            contentStream.close();

            // Save the document
            String directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();
            File file = new File(directory, "ranking_agent.pdf");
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
     * Estimates a row's height from the same six-line layout used to draw it. Any line wider than
     * pageWidth counts as ceil(width / pageWidth) lines.
     */
    private float calculateRowHeight(PDPageContentStream contentStream, RankingItem item, float pageWidth) throws IOException {
        float height = 0;
        float lineHeight = 14.5f;
        // The font is set so the estimate uses the same font and size as the drawing code.
        contentStream.setFont(PDType1Font.HELVETICA_BOLD, 12);

        String[] lines = {
                "No: " + item.getName(),
                "Name: " + item.getName(),
                "Poin: " + item.getAvailable_points(),
                "Email: " + item.getEmail(),
                "Phone: " + item.getPhone(),
                "Address: " + item.getAddress()
        };

        for (String line : lines) {
            float lineWidth = PDType1Font.HELVETICA_BOLD.getStringWidth(line) / 1000 * 12;
            if (lineWidth > pageWidth) {
                // For example, a 1200-point line on a 495.28 width counts as ceil(2.42) = 3 lines,
                // which is 43.5 points.
                int lineCount = (int) Math.ceil(lineWidth / pageWidth);
                height += lineCount * lineHeight;
            } else {
                height += lineHeight;
            }
        }
        return height;
    }

}
