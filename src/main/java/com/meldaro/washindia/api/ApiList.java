/*
 * Declares the app's HTTP endpoints as a Retrofit interface and holds one shared Retrofit instance
 * built against Constants.SERVER_PATH. Callers create the implementation from that instance, then
 * call enqueue or execute on the returned Call. Every method returns Call<JsonElement>, so each
 * response arrives as an untyped Gson tree and reading its fields is left to the caller. POST
 * methods send their arguments as form-encoded body fields, while the three GET methods take no
 * arguments.
 */
package com.meldaro.washindia.api;

import com.google.gson.JsonElement;
import com.meldaro.washindia.util.Constants;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * Fields in an interface are implicitly public static final, so retrofit is built once when
 * ApiList is first initialized and then shared. Converter factories are tried in the order they
 * were added, so NullOnEmptyConverterFactory sees each response body before Gson does.
 */
public interface ApiList {


    /// Retrofit Builder
    Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(Constants.SERVER_PATH)
            .addConverterFactory(new NullOnEmptyConverterFactory())
            .addConverterFactory(GsonConverterFactory.create())
            .build();

    /// API list

    @FormUrlEncoded
    @POST("/mobile/loginUser")
    Call<JsonElement> loginUser(
            @Field("mobile") String mobile,
            @Field("password") String password,
            @Field("device_id") String device_id,
            @Field("device_type") String device_type,
            @Field("registration_id") String registration_id
    );

    /**
     * Shares the mobile and device fields with loginUser, but sends the password as user_password
     * instead of password.
     */
    @FormUrlEncoded
    @POST("/mobile/userRegister")
    Call<JsonElement> userRegister(
            @Field("device_id") String device_id,
            @Field("device_type") String device_type,
            @Field("registration_id") String registration_id,
            @Field("firstname") String firstname,
            @Field("email") String email,
            @Field("mobile") String mobile,
            @Field("user_password") String user_password
    );

    @FormUrlEncoded
    @POST("/mobile/otpVerifyMobile")
    Call<JsonElement> otpVerifyMobile(
            @Field("mobile") String mobile,
            @Field("user_otp") String user_otp
    );

    @FormUrlEncoded
    @POST("/mobile/zoneList")
    Call<JsonElement> zoneList(
            @Field("country_id") String country_id
    );

    @FormUrlEncoded
    @POST("/mobile/localityList")
    Call<JsonElement> localityList(
            @Field("city_id") String city_id
    );

    /**
     * Each path starts with a slash, so Retrofit resolves it against the host of baseUrl and drops
     * any path segment that SERVER_PATH carries.
     */
    @GET("/mobile/laundryServiceList")
    Call<JsonElement> laundryServiceList();

    @FormUrlEncoded
    @POST("/mobile/userProfile")
    Call<JsonElement> userProfile(
            @Field("user_id") String user_id
    );

    @FormUrlEncoded
    @POST("/mobile/forgotPassword")
    Call<JsonElement> forgotPassword(
            @Field("mobile") String mobile
    );

    @FormUrlEncoded
    @POST("/mobile/changePassword")
    Call<JsonElement> changePassword(
            @Field("mobile") String mobile,
            @Field("password") String password
    );

    @FormUrlEncoded
    @POST("/mobile/logoutUser")
    Call<JsonElement> logoutUser(
            @Field("user_id") String user_id
    );

    @FormUrlEncoded
    @POST("/mobile/changeProfile")
    Call<JsonElement> changeProfile(
            @Field("user_id") String user_id,
            @Field("firstname") String firstname,
            @Field("gender") String gender,
            @Field("dob") String dob,
            @Field("email") String email
    );

    @FormUrlEncoded
    @POST("/mobile/userAddress")
    Call<JsonElement> userAddress(
            @Field("user_id") String user_id
    );

    @FormUrlEncoded
    @POST("/mobile/userAddressInsert")
    Call<JsonElement> userAddressInsert(
            @Field("user_id") String user_id,
            @Field("state_id") String state_id,
            @Field("city_id") String city_id,
            @Field("address1") String address1,
            @Field("address2") String address2,
            @Field("pincode") String pincode
    );

    @GET("/mobile/countryList")
    Call<JsonElement> countryList();

    @FormUrlEncoded
    @POST("/mobile/cityList")
    Call<JsonElement> cityList(
            @Field("zone_id") String zone_id
    );

    @FormUrlEncoded
    @POST("/mobile/orderBookingInfo")
    Call<JsonElement> orderBookingInfo(
            @Field("user_id") String user_id
    );

    /**
     * total_amount is a String, so the caller formats the amount before sending it.
     */
    @FormUrlEncoded
    @POST("/mobile/userCoupon")
    Call<JsonElement> userCoupon(
            @Field("user_id") String user_id,
            @Field("coupon_code") String coupon_code,
            @Field("total_amount") String total_amount
    );


    /**
     * Same fields as orderInsert, plus payment_method and promo_code.
     */
    @FormUrlEncoded
    @POST("/mobile/orderBookingInsert")
    Call<JsonElement> orderBookingInsert(
            @Field("user_id") String user_id,
            @Field("schedule_date") String schedule_date,
            @Field("order_timefrom") String order_timefrom,
            @Field("order_timeto") String order_timeto,
            @Field("customer_address") String customer_address,
            @Field("service_id") String service_id,
            @Field("service_quantity") String service_quantity,
            @Field("payment_method") String payment_method,
            @Field("promo_code") String promo_code
    );

    @FormUrlEncoded
    @POST("/mobile/orderInsert")
    Call<JsonElement> orderInsert(
            @Field("user_id") String user_id,
            @Field("schedule_date") String schedule_date,
            @Field("order_timefrom") String order_timefrom,
            @Field("order_timeto") String order_timeto,
            @Field("customer_address") String customer_address,
            @Field("service_id") String service_id,
            @Field("service_quantity") String service_quantity
    );

    /**
     * The method name differs from the endpoint: it requests /mobile/adminSetting.
     */
    @GET("/mobile/adminSetting")
    Call<JsonElement> contactUs();

    @FormUrlEncoded
    @POST("/mobile/serviceBookHistory")
    Call<JsonElement> serviceBookHistory(
            @Field("user_id") String user_id
    );

    @FormUrlEncoded
    @POST("/mobile/serviceBookDetail")
    Call<JsonElement> serviceBookDetail(
            @Field("user_id") String user_id,
            @Field("book_service_id") String book_service_id
    );

    /**
     * The method is named generate, but the path is getPaymentCheckSum; it sends the same two ids
     * as serviceBookDetail.
     */
    @FormUrlEncoded
    @POST("/mobile/getPaymentCheckSum")
    Call<JsonElement> generatePaymentCheckSum(
            @Field("user_id") String user_id,
            @Field("book_service_id") String book_service_id
    );


    /**
     * Sends only book_service_id, with no user_id, unlike the checksum request above.
     */
    @FormUrlEncoded
    @POST("/mobile/confirmPaymentCheckSum")
    Call<JsonElement> confirmPaymentCheckSum(
            @Field("book_service_id") String book_service_id
    );


}
