/*
 * Holds the fixed endpoint strings and a few numeric settings the app reads statically. Most store
 * endpoints are built by appending a path to the shared root, so changing RootURl moves all of
 * them together. The API-style endpoints, image addresses and SpecialURL are written out in full
 * and must be edited one by one. Every field is a static final compile-time constant, so classes
 * using them copy the values in when compiled and must be recompiled after any change here.
 */
package com.ixlerel.action.mobile.constant;

/**
 * Carries no instance state; every member is static and is read directly through the class name.
 */
public class constants {

    /**
     * The path segments below spell their language prefix themselves rather than reading this
     * field, so changing it does not alter any URL.
     */
    public static final String langText = "en";
    /**
     * Ends with a slash, so each path appended below starts without one, giving exactly one slash
     * between root and path.
     */
    public static final String RootURl = "https://store.example/index.php/";
    public static final String updateProfileURL = RootURl+"en/appdata/member/editprofile";
    /**
     * The trailing slash means whatever a caller appends becomes a further path segment rather
     * than a query parameter.
     */
    public static final String cartItemURL = RootURl+"en/appdata/cart/getcart/";
    public static final String updateCartURL = RootURl+"en/appdata/cart/update";
    public static final String removeCartURL = RootURl+"en/appdata/cart/delete";
    public static final String getShippingURL = RootURl+"en/appdata/cart/getShippingMethods";
    public static final String paymentURL = RootURl+"en/appdata/cart/getPaymentMethods";
    public static final String getOrderURL = RootURl+"en/appdata/index/orderhistory";
    public static final String getOrderDetURL = RootURl+"en/appdata/index/orderdetails";
    public static final String setRevURL = RootURl+"en/appdata/review/addreview";
    public static final String getReviewURL = RootURl+"en/appdata/review/getreviews";
    /**
     * Ends with the product_id parameter name and an equals sign, so the caller appends only the
     * id; appending 42 yields a query ending in product_id=42.
     */
    public static final String itemDetURL = RootURl+"en/appdata/index/productdetails?product_id=";
    public static final String updatePassURL = RootURl+"en/appdata/index/changepassword";
    public static final String vifURL = RootURl+"en/appdata/index/varcod";
    public static final String getWalletURl = RootURl+"en/appdata/member/viewprofile";
    public static final String beSalesmanURL = RootURl+"en/customer/account/login";
    public static final String regURL = RootURl+"en/appdata/index/register";
    public static final String loginURL = RootURl+"en/appdata/index/login";
    public static final String facLoginURL = RootURl+"en/appdata/index/loginsocial";
    public static final String googleLoginURL = RootURl+"en/appdata/index/loginsocialgoogle";
    public static final String categoriesURL = RootURl+"en/appdata/index/newcategories";
    public static final String searchURL = RootURl+"en/appdata/index/products";
    public static final String getAuctionURL = RootURl+"en/appdata/index/getlistauction";
    public static final String bidAuctionURL = RootURl+"en/appdata/index/bid";
    public static final String myAuctionURL = RootURl+"en/appdata/index/getauctionbid";
    /**
     * Built from searchURL instead of RootURl, so it follows any change to the search path and
     * opens the query string with its category_id parameter.
     */
    public static final String subCatURl = searchURL+"?category_id=";
    public static final String placeOrderURL = RootURl+"en/appdata/checkout/placeorder";
    public static final String addWishURL = RootURl+"en/appdata/index/addwishlist";
    public static final String removeWishURL = RootURl+"en/appdata/index/removewishlist";
    public static final String getWishURL = RootURl+"en/appdata/index/displaywishlist";
    /**
     * Like sendPromoURL below, ends with a slash, so the appended code becomes a path segment.
     */
    public static final String getPromoCodeURL = RootURl+"en/appdata/cart/promo/";
    public static final String addCartURL = RootURl+"en/appdata/cart/add";
    /**
     * These full addresses already carry a query string with action and token_id, so any extra
     * parameter must be joined with an ampersand, not a question mark.
     */
    public static final String competitionURl = "https://store.example/app/store-API/store/api/api.php?type=api&action=getCompetition&token_id=TOKEN_ID";
    public static final String getPollsURL = "https://store.example/app/store-API/store/api/api.php?type=api&action=getPolls&token_id=TOKEN_ID";
    public static final String getNews = "https://store.example/app/store-API/store/api/api.php?type=api&action=getNews&token_id=TOKEN_ID";
    public static final String getNewsSlider = "https://store.example/app/store-API/store/api/api.php?type=api&action=getNewsSlider&token_id=TOKEN_ID";
    /**
     * Holds the same value as imgPATH below; an image file name is appended to form its address.
     */
    public static final String imgPathURL = "http://store.example/app/store-API/store/admin/img/";
    public static final String setPollsURL = "https://store.example/app/store-API/store/api/api.php?type=api&action=setAnswerPol&token_id=TOKEN_ID";
    public static final String setAnswerURL = "https://store.example/app/store-API/store/api/api.php?type=api&action=setAnswer&token_id=TOKEN_ID";
    public static final String cityURL = RootURl+"en/appdata/cart/getcityshipping";
    public static final String saveprofile = RootURl+"en/appdata/index/saveprofile";
    public static final String checksaveprofile = RootURl+"en/appdata/index/checksaveprofile";
    public static final String forgetpassword = RootURl+"en/appdata/index/forgetpassword";
    public static final String manageproduct = RootURl+"en/appdata/index/manageproduct";
    public static final String newpost = RootURl+"en/appdata/index/newpost";
    /**
     * Has the same path as searchURL, but the two are separate constants, so changing one leaves
     * the other as it is.
     */
    public static final String products = RootURl+"en/appdata/index/products";
    public static final String historycredit = RootURl+"en/appdata/index/historycredit";
    public static final String getcode = RootURl+"en/appdata/index/getcode";
    public static final String ordercode = RootURl+"en/appdata/index/ordercode";
    public static final String sendPromoURL = RootURl+"en/appdata/index/code/";
    public static final String editpost = RootURl+"en/appdata/index/editpost";
    public static final String getPointURL = "https://store.example/app/store-API/store/api/api.php?type=api&action=getPoints&token_id=TOKEN_ID";
    public static final String deleteAdv = RootURl +"en/appdata/index/delete";

    public static final String imgURL = "https://store.example/app/store-API/store/api/api.php?type=api&action=image&token_id=TOKEN_ID";
    public static final String imgPATH = "http://store.example/app/store-API/store/admin/img/";
    /**
     * Spelled out in full rather than built from RootURl, so a change to the root does not reach
     * it.
     */
    public static final String SpecialURL = "https://store.example/index.php/en/appdata/index/offer";
    /**
     * Used as a pair with postFaceImageURL: prefix, then an id, then the suffix, which asks for
     * the large picture.
     */
    public static final String preFaceImageURL = "http://graph.facebook.com/";
    public static final String postFaceImageURL = "/picture?type=large";
    public static final String defImgURL = "http://pichoster.net/images/2017/06/06/e7091dae73d9b85092e179e8f299f438.jpg";
    public static final String def1ImgURL = "https://image.ibb.co/dxcK2v/defimg.jpg";
    public static final String shippingImgURL = "https://image.ibb.co/fRzJUa/Untitled_1.png";
    /**
     * Both pager values are 3000 but are separate constants, so either can be tuned without
     * affecting the other.
     */
    public static final int SpeedPager = 3000;
    public static final int DelayPager = 3000;
    /**
     * Unlike the other API addresses this one has no token_id parameter, and its query ends right
     * after the action value.
     */
    public static final String getUserPoints = "https://store.example/app/store-API/store/api/api.php?type=api&action=getUserPoints";

    /**
     * Shares the full-address form and token_id parameter of the other API endpoints, so it does
     * not follow RootURl.
     */
    public static final String updateRegId = "https://store.example/app/store-API/store/api/api.php?type=api&action=updateRegId&token_id=TOKEN_ID";



}
