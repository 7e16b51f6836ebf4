/*
 * Shows a popup with details of one magazine, whose thumbnail is looked up by the id passed in the
 * intent. It copies the cover, date, description, title and size onto its own views. It also shows
 * the same action buttons the thumbnail would show. A click on a popup button is passed on by
 * clicking the matching button of the thumbnail, so its existing handlers do the work, and the
 * popup then closes.
 */
package com.dalsaria.abaker.gind;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsaria.abaker.views.magazine.MagazineThumb;

import java.text.DecimalFormat;

import pl.calvofen.R;

public class PopUpActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView tvTitle;
    private TextView tvDate;
    private TextView tvInfo;
    private TextView tvSize;

    private Button btnDelete;
    private Button btnRead;
    private Button btnDownload;
    private Button btnBuy;
    private ImageView ivCover;

    private MagazineThumb thumb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.cover_popup_activity);
        // Views must be found first, because the listeners and ShowData below use the fields it
        // fills.
        findViews();
        setOnclickListeners();
        setUpActionBar();
        // Sets thumb, which ShowData dereferences, so this must come before it.
        getDataFromIntent();
        ShowData();

    }

    private void setOnclickListeners() {
        btnDownload.setOnClickListener(this);
        btnRead.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        btnBuy.setOnClickListener(this);

    }

    private void getDataFromIntent() {
        Bundle extras = getIntent().getExtras();

        // With no extras the id stays 0 and that id is looked up.
        int id = 0;
        if (extras != null) {
            id = extras.getInt(MagazineThumb.THUMB_ID_TAG, 0);
        }
        thumb = GindActivity.getMagazineThumb(id);
    }

    private void setUpActionBar() {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.custom_actionbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    private void findViews() {
        ivCover = (ImageView) findViewById(R.id.iv_cover);
        tvDate = (TextView) findViewById(R.id.tv_date);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvInfo = (TextView) findViewById(R.id.tv_Info);
        btnDelete = (Button) findViewById(R.id.btnDelete);
        btnRead = (Button) findViewById(R.id.btnRead);
        btnDownload = (Button) findViewById(R.id.btnDownload);
        btnBuy = (Button) findViewById(R.id.btnBuy);
        tvSize = (TextView) findViewById(R.id.tv_size);

    }


    private void ShowData() {
        thumb.renderCover(ivCover);
        tvDate.setText(thumb.getMagazine().getDate());
        // Converts the HTML description to plain text, dropping markup such as tags.
        tvInfo.setText(Html.fromHtml(thumb.getMagazine().getDescription()).toString());
        tvTitle.setText(thumb.getMagazine().getTitle());
        showButtons();
        showSize();

    }

    private void showSize() {
        // Package size takes precedence over PDF size; with neither, the view is hidden but keeps
        // its space in the layout (INVISIBLE, not GONE).
        if (thumb.getMagazine().getPackageSize() != null) {
            tvSize.setText(calculateMB(thumb.getMagazine().getPackageSize()));
        } else if (thumb.getMagazine().getPdfSize() != null) {
            tvSize.setText(calculateMB(thumb.getMagazine().getPdfSize()));
        } else
            tvSize.setVisibility(View.INVISIBLE);

    }

    /**
     * Converts a byte count to megabytes with at most two decimals, dropping trailing zeros; e.g.
     * 1572864 / 1048576 = 1.5 gives "1.5 MB", and 2500000 gives 2.384... shown as "2.38 MB". The
     * decimal separator follows the default locale.
     */
    private String calculateMB(Integer packageSize) {
        DecimalFormat df = new DecimalFormat("#.##");
        String formated = df.format((double) packageSize / (1024 * 1024));
        return formated + " MB";

    }

    /**
     * At most one group becomes visible: download wins over read plus delete, which wins over buy.
     * This method only makes buttons visible and never hides any.
     */
    private void showButtons() {

        if (thumb.isDownloadButtonVisible()) {
            btnDownload.setVisibility(View.VISIBLE);
        } else {
            if (thumb.isReadButtonVisible()) {
                btnRead.setVisibility(View.VISIBLE);
                btnDelete.setVisibility(View.VISIBLE);

            } else {
                if (thumb.isBuyButtonVisible()) {
                    btnBuy.setVisibility(View.VISIBLE);
                }
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle arrow click here
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }


    /**
     * Delete is passed on to the thumbnail's archive button, not to a delete button.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnRead:
                thumb.getReadButton().performClick();
                break;
            case R.id.btnDownload:
                thumb.getDownloadButton().performClick();
                break;
            case R.id.btnBuy:
                thumb.getBuyButton().performClick();
                break;
            case R.id.btnDelete:
                thumb.getArchiveButton().performClick();
                break;
            default:
                break;
        }
        // The popup closes after any click, even one on an id not listed above.
        finish();
    }
}
