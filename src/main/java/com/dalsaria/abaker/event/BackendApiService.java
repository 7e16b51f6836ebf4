/*
 * Declares the backend HTTP calls as a Retrofit interface, each mapping a path and body to one
 * method. Methods that return a value (article-open logging and the purchased list) block the
 * calling thread until the reply arrives. The void methods that take a Callback return at once and
 * deliver their result to that callback.
 */
package com.dalsaria.abaker.event;

import com.dalsaria.abaker.model.EventArticleBody;
import com.dalsaria.abaker.model.PromoCodes;
import com.dalsaria.abaker.model.PromotionCodeRequest;
import com.dalsaria.abaker.model.PurchaseRecoveryModel;

import java.util.List;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;

public interface BackendApiService {

    /**
     * Synchronous call: the caller's thread waits for the PUT to finish, so it must run off the UI
     * thread.
     */
    @PUT("/api/Article/{articleId}/Event/Open")
    Response logArticleOpening(@Path("articleId") String articleId, @Body EventArticleBody body);

    @POST("/api/promotion/verifyCode")
    void sendPromoCode(@Body PromotionCodeRequest promotionCodeRequest, Callback<Response> promotionCodeResult);

    @GET("/api/newspaper/{newspaperId}/promotion/getUsedCodes")
    void getUsedPromoCodes(@Path("newspaperId") String newspaperId, Callback<PromoCodes> promotionCodeResult);

    @GET("/api/newspaper/{newspaperId}/purchased")
    List<String> getPurchasedMagazines(@Path("newspaperId") String newspaperId);

    /**
     * The outcome of the recovery POST arrives in the callback and is not returned.
     */
    @POST("/api/AndroidPurchaseRecovery")
    void sendRestoredToBackend(@Body PurchaseRecoveryModel purchaserRecoveryModel, Callback<Response> restoreResult);
}
