/*
 * Declares the panel API calls as Retrofit form-encoded POSTs, each returning an RxJava2
 * Observable of the parsed response. Question and daily-task calls target getquestion.php;
 * account, wallet, OTP, link, support, withdrawal and profile-picture calls target Api.php. Every
 * call sends a method form field, and calls that share a path differ only by that value and their
 * other fields.
 */
package com.dravilio.util.network

import com.dravilio.pojo.BasePojo
import com.dravilio.pojo.DailyTaskPojo
import com.dravilio.pojo.LinkPojo
import com.dravilio.pojo.LoginResponse
import com.dravilio.pojo.QuestionPojo
import com.dravilio.pojo.SupportPojo
import com.dravilio.pojo.WalletPojo

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface RequestInterface {

    /**
     * The relative path, trailing slash included, is appended to the base URL, giving
     * panels/api/getquestion.php/ under the panel host.
     */
    @FormUrlEncoded
    @POST("getquestion.php/")
    fun getDailyTask(
        @Field("method") method: String?,
        @Field("member_id") member_id: String?
    ): Observable<DailyTaskPojo>

    /**
     * Same script as getDailyTask, plus a level field; the response is parsed as QuestionPojo.
     */
    @FormUrlEncoded
    @POST("getquestion.php")
    fun getQuestion(
        @Field("method") method: String?,
        @Field("member_id") member_id: String?,
        @Field("level") level: String?
    ): Observable<QuestionPojo>

    /**
     * Adds an id to the getQuestion fields and parses into the same QuestionPojo shape.
     */
    @FormUrlEncoded
    @POST("getquestion.php")
    fun responseOfQuestion(
        @Field("method") method: String?,
        @Field("member_id") member_id: String?,
        @Field("level") level: String?,
        @Field("id") id: String?
    ): Observable<QuestionPojo>

    /**
     * Response type LoginResponse is shared with register and submitOTP.
     */
    @FormUrlEncoded
    @POST("Api.php/")
    fun performServerLogin(
        @Field("method") method: String?,
        @Field("username") username: String?,
        @Field("password") password: String?
    ): Observable<LoginResponse>

    /**
     * Form field names are sent exactly as written, so Transactionpassword and referralby keep
     * their casing.
     */
    @FormUrlEncoded
    @POST("Api.php/")
    fun performServerRegister(
        @Field("method") method: String?,
        @Field("username") username: String?,
        @Field("email") email: String?,
        @Field("password") password: String?,
        @Field("mobile") mobile: String?,
        @Field("Transactionpassword") transactionpassword: String?,
        @Field("referralby") referralby: String?
    ): Observable<LoginResponse>

    /**
     * Identifies the account by mobile number alone and returns only a BasePojo.
     */
    @FormUrlEncoded
    @POST("Api.php/")
    fun forgotPassword(
        @Field("method") method: String?,
        @Field("mobile") mobile: String?
    ): Observable<BasePojo>

    /**
     * Old and new passwords travel together with member_id in one form body.
     */
    @FormUrlEncoded
    @POST("Api.php/")
    fun changePassword(
        @Field("method") method: String?,
        @Field("oldpass") oldpass: String?,
        @Field("newpass") newpass: String?,
        @Field("member_id") member_id: String?
    ): Observable<BasePojo>

    /**
     * Sends only the new transaction password and member_id, with no field for the old value.
     */
    @FormUrlEncoded
    @POST("Api.php/")
    fun changeTxnPassword(
        @Field("method") method: String?,
        @Field("Transactionpassword") transactionpassword: String?,
        @Field("member_id") member_id: String?
    ): Observable<BasePojo>

    /**
     * Sends the password with member_id; the reply fills WalletPojo's string fields.
     */
    @FormUrlEncoded
    @POST("Api.php/")
    fun getWallet(
        @Field("method") method: String?,
        @Field("member_id") member_id: String?,
        @Field("password") password: String?
    ): Observable<WalletPojo>

    @FormUrlEncoded
    @POST("Api.php/")
    fun getLink(
        @Field("method") method: String?,
        @Field("links") links: String?
    ): Observable<LinkPojo>

    @FormUrlEncoded
    @POST("Api.php/")
    fun getSupport(
        @Field("method") method: String?,
        @Field("support") support: String?
    ): Observable<SupportPojo>

    @FormUrlEncoded
    @POST("Api.php/")
    fun submitOTP(
        @Field("method") method: String?,
        @Field("member_id") member_id: String?,
        @Field("otp") otp: String?
    ): Observable<LoginResponse>

    /**
     * Kotlin names differ from the wire names: paymentType goes as PaymentMethod and amount as
     * Amount, a String the caller must format.
     */
    @FormUrlEncoded
    @POST("Api.php/")
    fun withdrawal(
        @Field("method") method: String?,
        @Field("member_id") member_id: String?,
        @Field("PaymentMethod") paymentType: String?,
        @Field("Amount") amount: String?,
        @Field("Transactionpassword") transactionpassword: String?
    ): Observable<BasePojo>

    @FormUrlEncoded
    @POST("Api.php/")
    fun getOTP(
        @Field("method") method: String?,
        @Field("member_id") member_id: String?
    ): Observable<BasePojo>

    /**
     * Sends the same fields as getOTP, so only the method value separates the two requests.
     */
    @FormUrlEncoded
    @POST("Api.php/")
    fun getProfilePic(
        @Field("method") method: String?,
        @Field("member_id") member_id: String?
    ): Observable<BasePojo>
}
