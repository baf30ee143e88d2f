/*
 * Tests, under Robolectric, that the app's JSON parsers turn server and rewards-API answers into
 * model objects. Each test builds its payload in memory as JSONObject or JSONArray trees, passes
 * it to a parser singleton, and asserts on the result's getters. The encrypt helper produces the
 * encrypted credential strings that the gym-settings payload carries, so the first test can check
 * that the parser gives back the plain username and password. The error tests feed an HTML error
 * body and a bare string to check the fallback paths.
 */
package com.weldaza.fma.api.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.Base64;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.galrelor.connect.utils.ErrorParser;
import com.google.zxing.BarcodeFormat;
import com.weldaza.boxercise.R;
import com.weldaza.fma.Application;
import com.weldaza.fma.error.AlertMessage;
import com.weldaza.fma.error.ErrorMessage;
import com.weldaza.fma.model.GCMMessage;
import com.weldaza.fma.model.GetAndroidMessagesResponse;
import com.weldaza.fma.model.GetBalanceResponse;
import com.weldaza.fma.model.Gym;
import com.weldaza.fma.model.GymInfo;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.PKVErrorCode;
import com.weldaza.fma.model.PKVGetPerksResponse;
import com.weldaza.fma.model.PKVGetVouchersResponse;
import com.weldaza.fma.model.PKVRedeemPointsResponse;
import com.weldaza.fma.model.Perk;
import com.weldaza.fma.model.enums.DefaultScreenEnum;
import com.weldaza.fma.util.Crypto;
import com.weldaza.fma.util.JsonParsingUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The JSON parser families on answers shaped as the app server and the rewards API send them.
 */
@RunWith(RobolectricTestRunner.class)
public class JsonParsersTest {

    /** The key GymSettingsParser decrypts the rewards credentials with. */
    private static final String REWARDS_KEY = "c25kFSSpE9MbmPqkfMEdtyZreX1at8Niw0UftHNwoWVz";

    /** base64(iv + AES/CBC(text padded with spaces)), keyed by Crypto's MD5 of the key. */
    private static String encrypt(String text) throws Exception {
        // The IV must be 16 bytes, the AES block size, or IvParameterSpec with CBC is refused at
        // init; it is also copied to the front of the output.
        byte[] iv = "0123456789abcdef".getBytes("UTF8");
        // Rounds the length up to the next multiple of 16, adding a whole block when already
        // aligned: "rewards-user" (12 chars) gives 16 bytes, "s3cret password!" (16 chars) gives
        // 32. Counting chars equals counting bytes only for ASCII text like this.
        byte[] plain = Arrays.copyOf(text.getBytes("UTF8"), (text.length() / 16 + 1) * 16);
        // With NoPadding the cipher adds nothing, so these spaces are the padding; the assertions
        // below expect the parsed values without them.
        Arrays.fill(plain, text.length(), plain.length, (byte) ' ');
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        // The key is the raw bytes of the hash string; AES accepts it only if it is 16, 24 or 32
        // bytes long, otherwise init throws.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Crypto.md5Hash(REWARDS_KEY).getBytes(), "AES"),
                new IvParameterSpec(iv));
        byte[] sealed = cipher.doFinal(plain);
        // copyOf extends the IV with zeros to the full length; the arraycopy below then fills from
        // offset 16, e.g. 16 + 16 = 32 bytes for "rewards-user".
        byte[] all = Arrays.copyOf(iv, iv.length + sealed.length);
        System.arraycopy(sealed, 0, all, iv.length, sealed.length);
        // NO_WRAP keeps the Base64 on one line with no trailing newline.
        return Base64.encodeToString(all, Base64.NO_WRAP);
    }

    @Test
    public void gymInfoReadsContactSettingsPromoGroupsAndLiveEdit() throws Exception {
        // instructor_name 1 and spaces_available 0 stand for true and false, and "2,,5" has an
        // empty entry that the blacklist assertion expects to be skipped.
        JSONObject settings = new JSONObject()
                .put("instructor_name", 1).put("spaces_available", 0)
                .put("barcode_type", "code128").put("get_services_sort_order", "alphabetically")
                .put("mbo_tabs_blacklist", "2,,5").put("service_categories_ids_filter", "3,7")
                .put("default_screen", "promos").put("perkville_business_id", 42)
                .put("perkville_username", encrypt("rewards-user"))
                .put("perkville_password", encrypt("s3cret password!"));
        // siteid and locationid are sent as strings but asserted as ints below.
        JSONObject info = new JSONObject()
                .put("contacts", new JSONObject().put("contact", new JSONObject()
                        .put("siteid", "-99").put("locationid", "1").put("title", "Boxercise")
                        .put("extra_links", new JSONArray().put(new JSONObject().put("url", "http://x").put("label", "X")))))
                .put("settings", settings)
                .put("promos_groups", new JSONArray().put(new JSONObject().put("promos_group",
                        new JSONObject().put("id", 7).put("name", "Hot").put("icon", 0xf06d))))
                .put("live_edit", new JSONObject().put("button_name", "Book")
                        .put("schedule_url", "http://x/%d").put("schedule_direct_url", "http://x/%d/%d/%s"));

        // One call parses the whole tree: contact, the nested settings, promo groups and live
        // edit.
        GymInfo gymInfo = GymInfoParser.getInstance().parseGymInfo(info);

        assertEquals(-99, gymInfo.getSiteId());
        assertEquals(1, gymInfo.getSiteLocationId());
        GymSettings gymSettings = gymInfo.getSettings();
        assertEquals("rewards-user", gymSettings.getPerkvilleUsername());
        assertEquals("s3cret password!", gymSettings.getPerkvillePassword());
        assertEquals(Integer.valueOf(42), gymSettings.getPerkvilleBusinessID());
        assertTrue(gymSettings.isInstructorNameAvailable());
        assertFalse(gymSettings.isSpaceInClassAvailable());
        // enable_classes is absent from the payload, so the getter gives null rather than false.
        assertNull(gymSettings.getEnableClasses());
        assertEquals(BarcodeFormat.CODE_128, gymSettings.getBarcodeType());
        assertEquals(Arrays.asList(2, 5), gymSettings.getMboTabsBlacklist());
        assertEquals(Arrays.asList("3", "7"), Arrays.asList(gymSettings.getServiceCategoriesIdsFilter()));
        assertEquals(DefaultScreenEnum.promos, gymSettings.getDefaultScreen());
        // The icon is sent as the int 0xf06d and read back as that char.
        assertEquals('\uf06d', gymInfo.getPromosGroups().get(0).getFontAwesomeIcon());
        assertEquals("http://x/%d/%d/%s", gymInfo.getLiveEdit().getScheduleDirectURL());

        // Without the keys: empty credentials stay empty, screen and barcode keep their fallbacks.
        GymSettings bare = GymSettingsParser.getInstance().parseGymSettings(
                new JSONObject().put("perkville_username", "").put("barcode_type", "qr"));
        // An empty username is not decrypted and comes back as the empty string.
        assertEquals("", bare.getPerkvilleUsername());
        // "qr" does not map to a barcode here, so the format stays at its CODE_39 fallback; with
        // no default_screen key the screen falls back to schedule.
        assertEquals(BarcodeFormat.CODE_39, bare.getBarcodeType());
        assertEquals(DefaultScreenEnum.schedule, bare.getDefaultScreen());
    }

    @Test
    public void errorPagesThatAreNotJsonGiveTheGenericError() {
        // A 502 whose body is HTML, not JSON.
        VolleyError error = new VolleyError(new NetworkResponse(502,
                "<html><body>Bad gateway</body></html>".getBytes(), Collections.emptyMap(), false));
        // The message falls back to the generic network error string resource.
        assertEquals(Application.getInstance().getString(R.string.network_operation_error),
                new ErrorMessage(error).getMessage());
        assertNull(ErrorParser.parse(error));
        // parseErrorMessage still returns an object here, only its Message field is null.
        assertNull(ErrorParser.parseErrorMessage(error).Message);
    }

    @Test
    public void serverResponsesMustBeJsonObjectsOrArrays() throws Exception {
        // A JSON object passes without throwing; the bare string below must throw AlertMessage,
        // and fail() is reached only if it does not.
        JsonParsingUtils.checkServerResponse(new JSONObject().put("status", "ok"));
        try {
            JsonParsingUtils.checkServerResponse("ok");
            fail();
        } catch (AlertMessage expected) {
        }
    }

    @Test
    public void gymListAndMessagesPages() throws Exception {
        // The second element has no "Gym" key, so the list holds only the first gym.
        JSONArray gyms = new JSONArray()
                .put(new JSONObject().put("Gym", new JSONObject().put("id", "11").put("name", "Downtown")
                        .put("site_id", -99).put("location_id", 1)))
                .put(new JSONObject().put("other", 1));
        List<Gym> list = GymParser.getInstance().parseList(gyms);
        assertEquals(1, list.size());
        assertEquals(-99, list.get(0).getStudioID());

        JSONObject page = new JSONObject().put("total", 3).put("page", 1).put("messages", new JSONArray()
                .put(new JSONObject().put("id", 5).put("text", "Closed Monday")
                        .put("location", new JSONObject().put("location", "Downtown"))
                        .put("date_created", "2014-03-01T10:00:00+0000")));
        GetAndroidMessagesResponse messages = GetAndroidMessagesResponseParser.getInstance()
                .parseGetAndroidMessagesResponse(page);
        // total is read from the field, 3, though the page holds only one message.
        assertEquals(3, messages.getTotal());
        GCMMessage message = messages.getMessages().get(0);
        assertEquals("Downtown", message.getLocation());
        // The +0000 date is read back in UTC, so the hour is 10 whatever the default time zone is.
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.setTime(message.getDateCreated());
        assertEquals(10, utc.get(Calendar.HOUR_OF_DAY));
    }

    @Test
    public void rewardsPerksBalanceVouchersAndRedeem() throws Exception {
        // Perks come as an object keyed by id strings under expanded.perks and are parsed into a
        // list of two.
        JSONObject perks = new JSONObject().put("status", "SUCCESS").put("links", new JSONArray())
                .put("expanded", new JSONObject().put("perks", new JSONObject()
                        .put("1", new JSONObject().put("perk_id", 1).put("perk_type", "REDEEM").put("points", 50)
                                .put("perk_title", "Free class"))
                        .put("2", new JSONObject().put("perk_id", 2).put("perk_type", "EARN").put("points", 10)
                                .put("perk_title", "Refer a friend"))));
        PKVGetPerksResponse perksResponse = PKVGetPerksResponseParser.getInstance().parsePKVGetPerksResponse(perks);
        assertTrue(perksResponse.isSuccess());
        assertEquals(2, perksResponse.getPerks().size());
        for (Perk perk : perksResponse.getPerks()) {
            // Only the REDEEM perk, id 1, must report isRedeem; the EARN one must not.
            assertEquals(perk.getId() == 1, perk.isRedeem());
        }

        GetBalanceResponse balance = GetBalanceResponseParser.getInstance().parseGetBalanceResponse(
                new JSONObject().put("status", "SUCCESS").put("entity", new JSONObject()
                        .put("status", "ACTIVE").put("first_name", "Ann").put("balance", 120)));
        // The entity's status ACTIVE is what makes isActive true.
        assertTrue(balance.getEntity().isActive());
        assertEquals(120, balance.getEntity().getBalance());

        // The vouchers object is keyed by "9" and read back as a list; its single entry is index
        // 0.
        PKVGetVouchersResponse vouchers = GetVouchersResponseParser.getInstance().parseGetVouchersResponse(
                new JSONObject().put("status", "SUCCESS").put("expanded", new JSONObject().put("9", new JSONObject()
                        .put("voucher_status", "UNUSED").put("perk_title", "Free class")
                        .put("expire_date", "2020-01-31"))));
        assertTrue(vouchers.getExpanded().get(0).isUnused());
        Calendar expiry = Calendar.getInstance();
        expiry.setTime(vouchers.getExpanded().get(0).getExpireDate());
        // expire_date carries no time, so only the day of month is asserted.
        assertEquals(31, expiry.get(Calendar.DAY_OF_MONTH));

        PKVRedeemPointsResponse redeem = RedeemPointsResponseParser.getInstance().parseRedeemPointsResponse(
                new JSONObject().put("status", "FAILURE").put("error_codes", new JSONArray()
                        .put(new JSONObject().put("code", "NOT_ENOUGH_POINTS").put("message", "Not enough points"))));
        // A FAILURE status gives isSuccess false, and the error code string maps to the
        // not-enough-points enum value.
        assertFalse(redeem.isSuccess());
        assertEquals(PKVErrorCode.PKVErrorCodes.PKVNotEnoughPointsError, redeem.getErrors().get(0).getCodeType());
    }
}
