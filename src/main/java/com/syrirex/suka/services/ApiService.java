/*
 * Declares the HTTP endpoints as Retrofit methods; Retrofit turns each annotated method into a
 * request against the base URL that ApiServiceHelper sets. Every method returns an Observable of
 * Response, so a non-2xx status arrives as a normal emission with its code and error body instead
 * of as an error, and callers must check isSuccessful. Login, forgot-password and check-product
 * send no Authorization header; every other method takes it as its first argument.
 */
package com.syrirex.suka.services;

import com.syrirex.suka.models.services.ClaimHistoryResponse;
import com.syrirex.suka.models.services.ClaimRequest;
import com.syrirex.suka.models.services.DashboardResponse;
import com.syrirex.suka.models.services.InviteRequest;
import com.syrirex.suka.models.services.InviteResponse;
import com.syrirex.suka.models.services.ProductDetailResponse;
import com.syrirex.suka.models.services.RankingResponse;
import com.syrirex.suka.models.services.ReferralClaimHistoryResponse;
import com.syrirex.suka.models.services.ReferralPointsResponse;
import com.syrirex.suka.models.services.ReferralResponse;
import com.syrirex.suka.models.services.RewardHistoryResponse;
import com.syrirex.suka.models.services.ScanProductResponse;
import com.syrirex.suka.models.services.ScanRequest;
import com.syrirex.suka.models.services.ScanResponse;
import com.syrirex.suka.models.services.TrackingResponse;
import com.syrirex.suka.models.services.UserResponse;
import com.syrirex.suka.models.services.UserRolesResponse;
import com.syrirex.suka.models.services.UsersResponse;

import io.reactivex.Observable;
import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The REST API's endpoints; the authorization header carries "Bearer " and the token.
 */
public interface ApiService {

    /**
     * Sends a form-encoded body with fields email and password. The paths have no leading slash,
     * so they resolve under the base URL's path rather than at the host root.
     */
    @FormUrlEncoded
    @POST("login")
    Observable<Response<UserResponse>> login(@Field("email") String email, @Field("password") String password);

    @FormUrlEncoded
    @POST("forgot-password")
    Observable<Response<UserResponse>> sendForgotPassword(@Field("email") String email);

    @GET("profile")
    Observable<Response<UserResponse>> getProfile(@Header("Authorization") String authorization);

    @GET("dashboard")
    Observable<Response<DashboardResponse>> getDashboard(@Header("Authorization") String authorization);

    /**
     * Public lookup by barcode; the barcode travels as a query parameter, which Retrofit
     * URL-encodes.
     */
    @GET("check-product")
    Observable<Response<ScanProductResponse>> checkProduct(@Query("barcode") String barcode);

    /**
     * The role string is placed in the path, and the Gson converter serializes the ScanRequest to
     * JSON.
     */
    @POST("scan/{role}")
    Observable<Response<ScanResponse>> scanProduct(@Header("Authorization") String authorization, @Path("role") String role, @Body ScanRequest scanRequest);

    /**
     * Retrofit leaves out a query parameter whose value is null, so a null search sends only the
     * page.
     */
    @GET("tracking")
    Observable<Response<TrackingResponse>> getTracking(@Header("Authorization") String authorization, @Query("page") int page, @Query("search") String search);

    @GET("tracking/{barcode}")
    Observable<Response<ProductDetailResponse>> getProductDetail(@Header("Authorization") String authorization, @Path("barcode") String barcode);

    /**
     * The reply is kept as a raw ResponseBody and not parsed, so the caller must read or close it.
     */
    @POST("claims")
    Observable<Response<ResponseBody>> claimRequest(@Header("Authorization") String authorization, @Body ClaimRequest claimRequest);

    @GET("claims")
    Observable<Response<ClaimHistoryResponse>> getClaimHistory(@Header("Authorization") String authorization);

    @POST("referral-claims")
    Observable<Response<ResponseBody>> claimReferralRequest(@Header("Authorization") String authorization, @Body ClaimRequest claimRequest);

    @GET("referral-claims")
    Observable<Response<ReferralClaimHistoryResponse>> getReferralClaimPoints(@Header("Authorization") String authorization, @Query("page") int page);

    @GET("referral-points")
    Observable<Response<ReferralPointsResponse>> getReferralPoints(@Header("Authorization") String authorization, @Query("page") int page);

    @GET("referrals")
    Observable<Response<ReferralResponse>> getReferrals(@Header("Authorization") String authorization, @Query("page") int page);

    @GET("rewards")
    Observable<Response<RewardHistoryResponse>> getRewardHistory(@Header("Authorization") String authorization);

    /**
     * Search follows the same null rule as tracking; ApiServiceHelper relies on it to list a role
     * without filtering.
     */
    @GET("users/role/{role}")
    Observable<Response<UserRolesResponse>> getUsersByRole(@Header("Authorization") String authorization, @Path("role") String role, @Query("page") int page, @Query("search") String search);

    @GET("users/list/{role}")
    Observable<Response<UsersResponse>> getUserList(@Header("Authorization") String authorization, @Path("role") String role);

    @POST("invite/{role}")
    Observable<Response<InviteResponse>> inviteUser(@Header("Authorization") String authorization, @Path("role") String role, @Body InviteRequest inviteRequest);

    /**
     * range is passed through as given; this side checks no set of allowed values.
     */
    @GET("ranking/{role}")
    Observable<Response<RankingResponse>> getRewardsRank(@Header("Authorization") String authorization, @Path("role") String role, @Query("range") String range, @Query("page") int page);
}
