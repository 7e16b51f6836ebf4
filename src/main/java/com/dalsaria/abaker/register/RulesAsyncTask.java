/*
 * Loads the terms-of-service HTML for the current shelf in the background and shows it in a
 * TextView. doInBackground returns the rules, the parsed server error, or a connection-problem
 * string. onPostExecute then hides the progress bar and renders whichever string came back through
 * Html.fromHtml with MyTagHandler.
 */
package com.dalsaria.abaker.register;

import android.os.AsyncTask;
import android.text.Html;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalsaria.abaker.ABakerApp;
import com.dalsaria.abaker.model.RulesData;
import com.dalsaria.abaker.register.helpers.MyTagHandler;
import com.dalsaria.abaker.register.service.RegisterApiService;
import com.dalsaria.abaker.service.ApiServicesFactory;
import com.dalsaria.abaker.service.ConnectionException;
import com.dalsaria.abaker.service.ErrorResponseParser;
import com.dalsaria.abaker.shelf.ShelfHolder;

import pl.calvofen.R;

import retrofit.RetrofitError;

public class RulesAsyncTask extends AsyncTask<Void, Void, String> {

    ProgressBar progressBar;
    TextView textView;

    public RulesAsyncTask(TextView textView, ProgressBar progressBar){
        this.textView = textView;
        this.progressBar = progressBar;
    }

    @Override
    protected String doInBackground(Void... voids) {
        // The service is looked up on the background thread at each run.
        RegisterApiService registerApiService = ApiServicesFactory.INSTANCE.getRegisterApiService();
        try {
            // Uses the currently selected shelf's id; getCurrentShelf is dereferenced, so a shelf
            // must be set.
            RulesData rulesData = registerApiService.getRules(ShelfHolder.INSTANCE.getCurrentShelf().getId());
            return rulesData.getTos();
        } catch (RetrofitError e) {
            // A failed request shows its message in place of the rules.
            return ErrorResponseParser.INSTANCE.parseErrorResponseToMessage(e.getResponse());
        } catch (ConnectionException e) {
            return ABakerApp.getContext().getString(R.string.connection_problem);
        }
    }

    @Override
    protected void onPostExecute(String rules) {
        // Either view may be passed as null; each is touched only when present.
        if (progressBar != null) {
            progressBar.setVisibility(ProgressBar.GONE);
        }
        if (textView != null) {
            // Error and connection messages go through the same HTML rendering as the rules text.
            textView.setText(Html.fromHtml(rules, null, new MyTagHandler()));
        }
        super.onPostExecute(rules);
    }
}
