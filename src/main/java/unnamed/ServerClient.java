/*
 * Sends form-encoded requests to a coupon server and decodes its binary replies into offer,
 * category, advertiser and shop objects. Each public request method builds a URL-encoded body that
 * starts with prot_ver, then hands it, with an endpoint and a request number, to a new
 * HttpPostTask tied to this client. Replies come back through handleResponse, which runs
 * parseResponse and then reports okCommand or communicationErrorCommand to the listener given at
 * construction. Decoded values are left in the public statusCode, results and errorMessage fields,
 * so the listener reads them when notified and the next reply overwrites them. The reply is a run
 * of tagged fields: one type byte, a three-byte big-endian length, then that many payload bytes.
 */
package unnamed;

import com.quatetec.midlet.MainMidlet;

import java.util.Date;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Image;

public final class ServerClient {
    /**
     * Receives okCommand or communicationErrorCommand, always with a null Displayable, once a
     * reply has been handled.
     */
    private final CommandListener listener;
    /**
     * Set only on failure: either the server's own message for a non-success status or the
     * localized STR_56 text for any other error. It is not cleared on success, so it is meaningful
     * only after communicationErrorCommand.
     */
    public String errorMessage;
    /**
     * Decoded payload of the latest successful parse; its shape depends on the request number (see
     * parseResponse). A request number with no parse case, or a parse that fails partway, leaves
     * it holding the previous value.
     */
    public Object[] results;
    /**
     * First field of the last reply; only 200 and 201 count as success. It is assigned before the
     * success check, so it also holds failing statuses.
     */
    public int statusCode;

    public ServerClient(CommandListener parent) {
        this.listener = parent;
    }

    /**
     * Sends the profile without a u_id as request number 1; parseResponse case 1 reads back a
     * single user id into results[0].
     */
    public final void registerUser(String phone, String postcode, String city, String language, String view, boolean smsAlerts) {
        StringBuffer buffer = new StringBuffer();
        // Each pair except the last ends with '&', so the finished body has no trailing separator.
        buffer.append("prot_ver=").append(UrlEncoder.encode("1.0")).append("&");
        buffer.append("u_phone=").append(UrlEncoder.encode(phone)).append("&");
        buffer.append("u_zipcode=").append(UrlEncoder.encode(postcode)).append("&");
        buffer.append("u_place=").append(UrlEncoder.encode(city)).append("&");
        buffer.append("u_lang=").append(UrlEncoder.encode(language)).append("&");
        buffer.append("u_view=").append(UrlEncoder.encode(view)).append("&");
        // The boolean goes over the wire as the text 1 or 0.
        buffer.append("u_sms=").append(UrlEncoder.encode(smsAlerts ? "1" : "0"));
        new HttpPostTask(this, "http://www.coupon-server.example/appl/registerUser.php", 1, buffer.toString());
    }

    /**
     * Request number 2; update_date is sent as given. The reply is either a full change set
     * (status 200) or a single string (status 201), as parseResponse case 2 decodes.
     */
    public final void updateData(long user_id, String update_date, String app_version) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("prot_ver=").append(UrlEncoder.encode("1.0")).append("&");
        buffer.append("u_id=").append(UrlEncoder.encode(String.valueOf(user_id))).append("&");
        buffer.append("update_date=").append(UrlEncoder.encode(update_date)).append("&");
        buffer.append("app_ver=").append(UrlEncoder.encode(app_version)).append("&");
        // Fixed build identifier, the same one checkForUpdate sends.
        buffer.append("build_id=").append(UrlEncoder.encode("NOKIA_240x320"));
        new HttpPostTask(this, "http://www.coupon-server.example/appl/updateData.php", 2, buffer.toString());
    }

    /**
     * Same fields as registerUser plus u_id, sent as request number 3. parseResponse has no case
     * for 3, so a successful reply changes only statusCode.
     */
    public final void updateUser(long user_id, String phone, String postcode, String city, String lang, String view, boolean smsAlerts) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("prot_ver=").append(UrlEncoder.encode("1.0")).append("&");
        buffer.append("u_id=").append(UrlEncoder.encode(String.valueOf(user_id))).append("&");
        buffer.append("u_phone=").append(UrlEncoder.encode(phone)).append("&");
        buffer.append("u_zipcode=").append(UrlEncoder.encode(postcode)).append("&");
        buffer.append("u_place=").append(UrlEncoder.encode(city)).append("&");
        buffer.append("u_lang=").append(UrlEncoder.encode(lang)).append("&");
        buffer.append("u_view=").append(UrlEncoder.encode(view)).append("&");
        buffer.append("u_sms=").append(UrlEncoder.encode(smsAlerts ? "1" : "0"));
        new HttpPostTask(this, "http://www.coupon-server.example/appl/updateUser.php", 3, buffer.toString());
    }

    /**
     * Request number 4. Sends one c_id[] per coupon, then one c_method[] and one c_date[] per
     * entry in methods; the server pairs them by position. The date loop uses the methods bound to
     * index dates, so dates needs at least methods.length elements. Example: two coupons give
     * c_id[]=a&c_id[]=b&c_method[]=x&c_method[]=y&c_date[]=d1&c_date[]=d2.
     */
    public final void markUsedCoupons(long user_id, long[] coupon_ids, int[] methods, long[] dates) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("prot_ver=").append(UrlEncoder.encode("1.0")).append("&");
        buffer.append("u_id=").append(UrlEncoder.encode(String.valueOf(user_id))).append("&");
        for (int i = 0; i < coupon_ids.length; i++) {
            buffer.append("c_id[]=").append(UrlEncoder.encode(String.valueOf(coupon_ids[i]))).append("&");
        }
        for (int i = 0; i < methods.length; i++) {
            // Each method number is sent as the text TextUtil.getActionName returns for it, not as
            // the number.
            buffer.append("c_method[]=").append(UrlEncoder.encode(TextUtil.getActionName(methods[i]))).append("&");
        }
        for (int i = 0; i < methods.length; i++) {
            // dates hold millisecond timestamps, wrapped in Date and formatted by
            // TextUtil.formatDate.
            buffer.append("c_date[]=").append(UrlEncoder.encode(TextUtil.formatDate(new Date(dates[i]))));
            // Only the last date omits '&'. If methods is empty no date is written, and the body
            // ends with the '&' left after the last c_id or u_id.
            if (i != methods.length - 1) {
                buffer.append("&");
            }
        }
        new HttpPostTask(this, "http://www.coupon-server.example/appl/markUsedCoupons.php", 4, buffer.toString());
    }

    /**
     * Request number 5; on success parseResponse case 5 stores one string, logged as the
     * application URL, in results[0].
     */
    public final void checkForUpdate(long user_id, String app_version) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("prot_ver=").append(UrlEncoder.encode("1.0")).append("&");
        buffer.append("u_id=").append(UrlEncoder.encode(String.valueOf(user_id))).append("&");
        buffer.append("app_ver=").append(UrlEncoder.encode(app_version)).append("&");
        buffer.append("build_id=").append(UrlEncoder.encode("NOKIA_240x320"));
        new HttpPostTask(this, "http://www.coupon-server.example/appl/checkForUpdate.php", 5, buffer.toString());
    }

    /**
     * Request number 6; parseResponse has no case for it, so a success updates only statusCode.
     */
    public final void sendToFriend(long user_id, String friend_sender_name, String friend_sender_phone, int friend_method, String friend_name, String friend_email_or_phone) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("prot_ver=").append(UrlEncoder.encode("1.0")).append("&");
        buffer.append("u_id=").append(UrlEncoder.encode(String.valueOf(user_id))).append("&");
        // String.valueOf turns a null sender name or phone into the text null before encoding,
        // while friend_name and friend_email_or_phone go to UrlEncoder unchanged.
        buffer.append("f_sendername=").append(UrlEncoder.encode(String.valueOf(friend_sender_name))).append("&");
        buffer.append("f_senderphone=").append(UrlEncoder.encode(String.valueOf(friend_sender_phone))).append("&");
        // The method number is sent as decimal text.
        buffer.append("f_method=").append(UrlEncoder.encode(String.valueOf(friend_method))).append("&");
        buffer.append("f_name=").append(UrlEncoder.encode(friend_name)).append("&");
        buffer.append("f_email_or_phone=").append(UrlEncoder.encode(friend_email_or_phone));
        new HttpPostTask(this, "http://www.coupon-server.example/appl/sendToFriend.php", 6, buffer.toString());
    }

    /**
     * Request number 7; like updateUser, a successful reply updates only statusCode.
     */
    public final void setLanguage(long user_id, String language) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("prot_ver=").append(UrlEncoder.encode("1.0")).append("&");
        buffer.append("u_id=").append(UrlEncoder.encode(String.valueOf(user_id))).append("&");
        buffer.append("u_lang=").append(UrlEncoder.encode(language));
        new HttpPostTask(this, "http://www.coupon-server.example/appl/setLanguage.php", 7, buffer.toString());
    }

    /**
     * Takes the finished task and an outcome number. Outcome 1 parses the task's response bytes,
     * passing task.code as the request number; outcome 2 reports a communication error without
     * reading the bytes. Any other outcome falls through the switch and the listener is not
     * notified.
     */
    public final void handleResponse(HttpPostTask task, int id) {
        switch (id) {
            case 1: {
                int code = task.code;
                byte[] data = task.response;
                // This log is outside the try, so on outcome 1 the task's response must be
                // non-null.
                System.out.println("Received data size: " + data.length);
                try {
                    this.parseResponse(data, code);
                    // Runs only after parseResponse returns, so results and statusCode are already
                    // set when the listener handles okCommand.
                    this.listener.commandAction(Commands.okCommand, null);
                } catch (AppException ex) {
                    System.err.println("Protocol exception: " + ex.code + " " + ex.message);
                    this.errorMessage = ex.message;
                    this.listener.commandAction(Commands.communicationErrorCommand, null);
                } catch (Exception ex) {
                    System.err.println("Could not parse response due to: " + ex.toString());
                    this.errorMessage = MainMidlet.getString("STR_56");
                    this.listener.commandAction(Commands.communicationErrorCommand, null);
                }
                break;
            }
            case 2: {
                // Transport failure uses the same generic text as a parse failure.
                this.errorMessage = MainMidlet.getString("STR_56");
                this.listener.commandAction(Commands.communicationErrorCommand, null);
                break;
            }
        }
    }

    /**
     * Walks the reply with a running offset. The status comes first, then the payload fields in a
     * fixed order chosen by the status and the request number. The read helpers never move the
     * offset, so after each scalar the caller adds fieldSize; after an array header it adds 4,
     * because that length is an element count, not a byte size.
     */
    private void parseResponse(byte[] data, int taskCode) throws Exception {
        int offset = 0;
        // Parse the status code
        this.statusCode = ServerClient.readInt(data, offset);
        // Advance position
        offset += ServerClient.fieldSize(data, offset);
        
        System.err.println("Status code: " + this.statusCode);
        
        // Parse error message only when response status is not 200(success) or 201
        if ((this.statusCode != 200) && (this.statusCode != 201)) {
            String errorMsg = ServerClient.readString(data, offset);
            throw new AppException(errorMsg, this.statusCode);
        }
        
        switch (taskCode) {
            case 1: {
                // Parse user ID
                long userId = ServerClient.readLong(data, offset);
                System.out.println("User ID: " + userId);
                this.results = new Object[]{new Long(userId)};
                System.out.println("--  END PARSING RECEIVED DATA  --");
                // Returns early, so the closing log line is printed once, here.
                return;
            }

            case 2: {
                // Status 200 means a full change set follows; 201 means the reply carries one
                // string instead.
                if (this.statusCode != 201) {
                    // Full update: server time, then new items and removed IDs for coupons, categories, advertisers and shops
                    String updateTime = ServerClient.readString(data, offset);
                    offset += ServerClient.fieldSize(data, offset);
                    System.out.println("Server Update Time: " + updateTime);

                    // Each collection is an array header holding an element count, followed by
                    // that many elements. A count of 0 yields an empty array, not null.
                    int couponCount = ServerClient.readArrayCount(data, offset);
                    offset += 4;
                    System.out.println("Coupon count: " + couponCount);
                    Offer[] coupons = new Offer[couponCount];
                    for (int i = 0; i < couponCount; i++) {
                        System.out.println("-- START PARSING COUPON #" + i + " --");
                        coupons[i] = new Offer();
                        // Record parsers take the offset of their tag byte and return the offset
                        // just past their last field, which is where the next element starts.
                        offset = ServerClient.parseCoupon(data, offset, coupons[i]);
                        System.out.println("-- END PARSING COUPON #" + i + " --");
                    }

                    // Removed ids are plain integer-tagged fields, read as long one after another.
                    int oldCouponCount = ServerClient.readArrayCount(data, offset);
                    offset += 4;
                    System.out.println("Old Coupon ID count: " + oldCouponCount);
                    long[] oldCouponIds = new long[oldCouponCount];
                    for (int i = 0; i < oldCouponCount; i++) {
                        oldCouponIds[i] = ServerClient.readLong(data, offset);
                        offset += ServerClient.fieldSize(data, offset);
                        System.out.println("Old Coupon ID " + i + " : " + oldCouponIds[i]);
                    }

                    int categoryCount = ServerClient.readArrayCount(data, offset);
                    offset += 4;
                    System.out.println("Categories Count: " + categoryCount);
                    LabeledItem[] categories = new LabeledItem[categoryCount];
                    for (int i = 0; i < categoryCount; i++) {
                        System.out.println("-- START PARSING CATEGORY #" + i + " --");
                        categories[i] = new LabeledItem();
                        offset = ServerClient.parseCategory(data, offset, categories[i]);
                        System.out.println("-- END PARSING CATEGORY #" + i + " --");
                    }

                    int oldCategoryCount = ServerClient.readArrayCount(data, offset);
                    offset += 4;
                    System.out.println("Old Category Id Count: " + oldCategoryCount);
                    long[] oldCategoryIds = new long[oldCategoryCount];
                    for (int i = 0; i < oldCategoryCount; i++) {
                        oldCategoryIds[i] = ServerClient.readLong(data, offset);
                        offset += ServerClient.fieldSize(data, offset);
                        System.out.println("Old Category ID " + i + " : " + oldCategoryIds[i]);
                    }

                    int advertiserCount = ServerClient.readArrayCount(data, offset);
                    offset += 4;
                    System.out.println("Advertisers Count: " + advertiserCount);
                    ImageEntry[] advertisers = new ImageEntry[advertiserCount];
                    for (int i = 0; i < advertiserCount; i++) {
                        System.out.println("-- START PARSING ADVERTISER #" + i + " --");
                        advertisers[i] = new ImageEntry();
                        offset = ServerClient.parseAdvertiser(data, offset, advertisers[i]);
                        System.out.println("-- END PARSING ADVERTISER #" + i + " --");
                    }

                    int oldAdvertiserCount = ServerClient.readArrayCount(data, offset);
                    offset += 4;
                    System.out.println("Old Advertiser IDs count: " + oldAdvertiserCount);
                    long[] oldAdvertiserIds = new long[oldAdvertiserCount];
                    for (int i = 0; i < oldAdvertiserCount; i++) {
                        oldAdvertiserIds[i] = ServerClient.readLong(data, offset);
                        offset += ServerClient.fieldSize(data, offset);
                        System.out.println("Old Advertiser Id " + i + " : " + oldAdvertiserIds[i]);
                    }

                    int shopCount = ServerClient.readArrayCount(data, offset);
                    offset += 4;
                    System.out.println("Shops Count: " + shopCount);
                    Shop[] shops = new Shop[shopCount];
                    for (int i = 0; i < shopCount; i++) {
                        System.out.println("-- START PARSING SHOP " + i + " --");
                        shops[i] = new Shop();
                        offset = ServerClient.parseShop(data, offset, shops[i]);
                        System.out.println("-- END PARSING SHOP " + i + " --");
                    }

                    int oldShopCount = ServerClient.readArrayCount(data, offset);
                    offset += 4;
                    System.out.println("Old Shop IDs Count: " + oldShopCount);
                    long[] oldShopIds = new long[oldShopCount];
                    for (int i = 0; i < oldShopCount; i++) {
                        oldShopIds[i] = ServerClient.readLong(data, offset);
                        offset += ServerClient.fieldSize(data, offset);
                        System.out.println("Old Shop Id " + i + " : " + oldShopIds[i]);
                    }

                    // Positions are fixed, so readers must index by them: 0 new coupons, 1 removed
                    // coupon ids, 2 categories, 3 removed category ids, 4 advertisers, 5 removed
                    // advertiser ids, 6 shops, 7 removed shop ids, 8 server update time.
                    this.results = new Object[]{coupons, oldCouponIds, categories, oldCategoryIds, advertisers, oldAdvertiserIds, shops, oldShopIds, updateTime};
                    break;
                }
                // Status 201: a single string follows
                String url = ServerClient.readString(data, offset);
                System.out.println("URL of application: " + url);
                this.results = new Object[]{url};
                break;
            }

            // Only the string is read; any bytes after it are ignored, as they are after the last
            // field in every case.
            case 5: {
                // Parse URL of application
                String url = ServerClient.readString(data, offset);
                System.out.println("URL of application: " + url);
                this.results = new Object[]{url};
                break;
            }
        }

        // Request numbers 3, 4, 6 and 7 reach here with only statusCode updated.
        System.out.println("--  END PARSING RECEIVED DATA  --");
    }

    /**
     * Needs tag 0x03 at offset; the payload is decoded with the platform default charset, and a
     * zero length gives an empty string.
     */
    private static String readString(byte[] data, int offset) throws Exception {
        if (data[offset] != 0x03) {
            throw new Exception("*** Exception while parsing a String value. Unexpected date type: " + data[offset]);
        }
        int length = ServerClient.readLength(data, offset);
        return new String(data, offset + 4, length);
    }

    /**
     * Tag 0x01 fields carry the number as decimal ASCII digits. Example: bytes 01 00 00 03 '2' '0'
     * '0' give 200 and span 7 bytes. Integer.parseInt throws NumberFormatException on an empty or
     * non-digit payload.
     */
    private static int readInt(byte[] data, int offset) throws Exception {
        if (data[offset] != 0x01) {
            throw new Exception("*** Exception while parsing a Integer value. Unexcpected date type: " + data[offset] + " Offset: " + offset);
        }
        int length = ServerClient.readLength(data, offset);
        return Integer.parseInt(new String(data, 4 + offset, length));
    }

    /**
     * Same tag 0x01 layout as readInt but parsed as long, so ids and small numbers share one wire
     * type and the caller picks the width.
     */
    private static long readLong(byte[] data, int offset) throws Exception {
        if (data[offset] != 0x01) {
            throw new Exception("*** Exception while parsing a Integer value. Unexpected data type: " + data[offset]);
        }
        int length = ServerClient.readLength(data, offset);
        return Long.parseLong(new String(data, 4 + offset, length));
    }

    /**
     * Returns the length of a 0x04 header as the element count; the header has no payload of its
     * own.
     */
    private static int readArrayCount(byte[] data, int offset) throws Exception {
        if (data[offset] != 0x04) {
            throw new Exception("*** Exception while parsing Array header. Unexpected data type: " + data[offset]);
        }
        return ServerClient.readLength(data, offset);
    }

    /**
     * Tag 0x05 payloads are encoded image bytes decoded by Image.createImage. A zero length means
     * no image and gives null, which the parsers log as null.
     */
    private static Image readImage(byte[] data, int offset) throws Exception {
        // Check if the type is Image
        if (data[offset] != 0x05) {
            throw new Exception("*** Exception while parsing Image. Unexpected data type: " + data[offset]);
        }
        // Get length of the byte data
        int length = ServerClient.readLength(data, offset);

        Image result = null;
        if (length > 0) {
            result = Image.createImage(data, 4 + offset, length);
        }
        return result;
    }

    /**
     * The record tag 0x09 is a single byte with no length, so offset++ steps onto the first field.
     * Fields follow in the order id, name, alternative name, icon, sort position.
     */
    private static int parseCategory(byte[] data, int offset, LabeledItem category) throws Exception {
        if (data[offset] != 0x09) {
            throw new Exception("*** Exception while parsing Category. Unexpected data type: " + data[offset]);
        }
        offset++;

        category.key = ServerClient.readLong(data, offset);
        offset += ServerClient.fieldSize(data, offset);
        System.out.println("Category ID: " + category.key);
        category.name = ServerClient.readString(data, offset);
        offset += ServerClient.fieldSize(data, offset);
        System.out.println("Category Name English: " + category.name);
        category.nameAlt = ServerClient.readString(data, offset);
        offset += ServerClient.fieldSize(data, offset);
        System.out.println("Category Name Netherland: " + category.nameAlt);
        category.icon = ServerClient.readImage(data, offset);
        offset += ServerClient.fieldSize(data, offset);
        System.out.println("Image: " + (category.icon == null ? null : category.icon.getWidth() + "x" + category.icon.getHeight()));
        category.sortOrder = ServerClient.readInt(data, offset);
        offset += ServerClient.fieldSize(data, offset);
        System.out.println("Position: " + category.sortOrder);
        System.out.println("Offset: " + offset);

        return offset;
    }

    /**
     * Tag 0x06, one byte with no length. Field order is id, shop id array, name and alternative,
     * description and alternative, valid days, use count, terms and alternative, image, category
     * id array, method of use, status, barcode text, barcode image.
     */
    private static int parseCoupon(byte[] data, int offset, Offer offer) throws Exception {
        if (data[offset] != 0x06) {
            throw new Exception("*** Exception while parsing Coupon. Unexpected data type: " + data[offset]);
        }
        offset++;
        // Read coupon ID
        offer.offerId = ServerClient.readLong(data, offset);
        offset += ServerClient.fieldSize(data, offset);
        System.out.println("Coupon ID: " + offer.offerId);

        // Read shop IDs
        int numShops = ServerClient.readArrayCount(data, offset);
        offset += 4;
        System.out.println("Shop ID count: " + numShops);
        offer.shopIds = new long[numShops];
        for (int i = 0; i < numShops; i++) {
            offer.shopIds[i] = ServerClient.readLong(data, offset);
            offset += ServerClient.fieldSize(data, offset);
            System.out.println("Shop ID " + i + " : " + offer.shopIds[i]);
        }

        offer.name = ServerClient.readString(data, offset);
        offset += ServerClient.fieldSize(data, offset);
        System.out.println("Heading English: " + offer.name);
        offer.nameAlt = ServerClient.readString(data, offset);
        offset += ServerClient.fieldSize(data, offset);
        System.out.println("Heading Netherlands: " + offer.nameAlt);
        offer.description = ServerClient.readString(data, offset);
        offset += ServerClient.fieldSize(data, offset);
        System.out.println("Description English: " + offer.description);
        offer.descriptionAlt = ServerClient.readString(data, offset);
        offset += ServerClient.fieldSize(data, offset);
        System.out.println("Description Netherlands: " + offer.descriptionAlt);
        // The two numeric fields come straight after the descriptions.
        offer.validDays = ServerClient.readInt(data, offset);
        offset += ServerClient.fieldSize(data, offset);
        System.out.println("Validation: " + offer.validDays);
        offer.count = ServerClient.readInt(data, offset);
        offset += ServerClient.fieldSize(data, offset);
        System.out.println("Number Of Use: " + offer.count);
        offer.details = ServerClient.readString(data, offset);
        offset += ServerClient.fieldSize(data, offset);
        System.out.println("Use Terms English: " + offer.details);
        offer.detailsAlt = ServerClient.readString(data, offset);
        offset += ServerClient.fieldSize(data, offset);
        System.out.println("Use Terms Netherlands: " + offer.detailsAlt);
        offer.image = ServerClient.readImage(data, offset);
        offset += ServerClient.fieldSize(data, offset);
        System.out.println("Image: " + (offer.image != null ? offer.image.getWidth() + "x" + offer.image.getHeight() : null));

        // Read category IDs
        int numCategoryIds = ServerClient.readArrayCount(data, offset);
        offset += 4;
        System.out.println("Category ID Count: " + numCategoryIds);
        offer.categoryIds = new long[numCategoryIds];
        for (int i = 0; i < numCategoryIds; i++) {
            offer.categoryIds[i] = ServerClient.readLong(data, offset);
            offset += ServerClient.fieldSize(data, offset);
            System.out.println("Category ID " + i + " : " + offer.categoryIds[i]);
        }

        // After the category ids come method of use, status, barcode text and barcode image, in
        // this order.
        offer.methodOfUse = ServerClient.readString(data, offset);
        offset += ServerClient.fieldSize(data, offset);
        System.out.println("Method Of Use: " + offer.methodOfUse);
        offer.status = ServerClient.readInt(data, offset);
        offset += ServerClient.fieldSize(data, offset);
        System.out.println("Special: " + offer.status);
        offer.barcode = ServerClient.readString(data, offset);
        offset += ServerClient.fieldSize(data, offset);
        System.out.println("Barcode: " + offer.barcode);
        offer.barcodeImage = ServerClient.readImage(data, offset);
        offset += ServerClient.fieldSize(data, offset);
        System.out.println("Barcode Image: " + (offer.barcodeImage != null ? offer.barcodeImage.getWidth() + "x" + offer.barcodeImage.getHeight() : null));

        // startTime comes from the phone clock at parse time, not from the reply.
        offer.startTime = System.currentTimeMillis();

        System.out.println("Offset: " + offset);
        return offset;
    }


    /**
     * Tag 0x07, one byte with no length. Fields follow in the order shop id, advertiser id, name,
     * address, phone; only the two ids are numeric.
     */
    private static int parseShop(byte[] data, int offset, Shop shop) throws Exception {
        // Check the type of object
        if (data[offset] != 0x07) {
            throw new Exception("*** Exception while parsing Shop. Unexpected data type: " + data[offset]);
        }
        offset++;
        // Read shop ID
        shop.shopId = ServerClient.readLong(data, offset);
        offset += ServerClient.fieldSize(data, offset);
        System.out.println("Shop ID: " + shop.shopId);
        // Read advertiser ID
        shop.advertiserId = ServerClient.readLong(data, offset);
        offset += ServerClient.fieldSize(data, offset);
        System.out.println("Advertiser ID: " + shop.advertiserId);
        // Read shop name
        shop.shopName = ServerClient.readString(data, offset);
        offset += ServerClient.fieldSize(data, offset);
        System.out.println("Shop Name: " + shop.shopName);
        // Read shop address
        shop.shopAddress = ServerClient.readString(data, offset);
        offset += ServerClient.fieldSize(data, offset);
        System.out.println("Shop Address: " + shop.shopAddress);
        // Read shop phone
        shop.shopPhone = ServerClient.readString(data, offset);
        offset += ServerClient.fieldSize(data, offset);
        System.out.println("Shop Phone: " + shop.shopPhone);

        System.out.println("Offset: " + offset);
        return offset;
    }

    /**
     * Tag 0x08, one byte with no length. Fields follow in the order id, name, logo, icon; either
     * image may come back null.
     */
    private static int parseAdvertiser(byte[] data, int offset, ImageEntry entry) throws Exception {
        // Check the type of object
        if (data[offset] != 0x08) {
            throw new Exception("*** Exception while parsing Advertiser. Unexpected data type: " + data[offset]);
        }
        offset++;

        // Read advertiser ID
        entry.advertiserId = ServerClient.readLong(data, offset);
        offset += ServerClient.fieldSize(data, offset);
        System.out.println("Advertiser ID: " + entry.advertiserId);
        // Read advertiser name
        entry.name = ServerClient.readString(data, offset);
        offset += ServerClient.fieldSize(data, offset);
        System.out.println("Advertiser Name: " + entry.name);
        // Read advertiser logo
        entry.logo = ServerClient.readImage(data, offset);
        offset += ServerClient.fieldSize(data, offset);
        System.out.println("Advertiser Logo: " + (entry.logo != null ? entry.logo.getWidth() + "x" + entry.logo.getHeight() : null));
        // Read icon
        entry.icon = ServerClient.readImage(data, offset);
        offset += ServerClient.fieldSize(data, offset);
        System.out.println("Icon: " + (entry.icon != null ? entry.icon.getWidth() + "x" + entry.icon.getHeight() : null));

        return offset;
    }

    /**
     * Bytes a tagged field spans: one tag byte, three length bytes and the payload. Example: a
     * string with a 12-byte payload spans 16 bytes.
     */
    private static int fieldSize(byte[] data, int offset) {
        return ServerClient.readLength(data, offset) + 4;
    }

    /**
     * Decodes the big-endian 24-bit length in the three bytes after the tag; the tag byte at
     * offset is skipped. Example: length bytes 00 01 2C give 300, so the largest length is
     * 16777215.
     */
    private static int readLength(byte[] data, int offset) {
        int val = data[3 + offset] & 0xFF;
        // The masks undo byte sign extension: 0x80 shifted left by 8 is 0xFFFF8000, and & 0xFF00
        // keeps 0x8000.
        val |= data[2 + offset] << 8 & 0xFF00;
        val |= data[1 + offset] << 16 & 0xFF0000;
        return val;
    }
}
