/*
 * Keeps the coupon listings (advertisers, categories, coupons, shops) and the used-coupon history
 * in memory, and persists them to MIDP RMS record stores. The "DATA" store holds a header record
 * with the update dates, followed by count-prefixed runs of shop, category and advertiser records.
 * "COUPONS" holds one record per coupon, and "USED_COUPONS" holds one record per saved use.
 * saveData and loadData write and read DATA and then COUPONS, mergeData applies server deltas in
 * memory by id, and the query methods scan the arrays linearly. Each write/read pair must keep the
 * same field order, because records carry no field tags.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Base de datos de cupones.
 */
public final class CouponDatabase {

	// DATA: Listados.
    public ImageEntry[] advertisers;
    /**
     * The list fields are replaced with new arrays whenever they grow or shrink, never resized in
     * place. Merge, query and save code reads their lengths and elements without null checks, so
     * each must hold an array of non-null entries; reset and the constructor start them empty.
     */
    public LabeledItem[] categories;
    public Offer[] coupons;
    public Shop[] shops;
    
    // Cupones utilizados por el usuario.
    public long[] usedCouponIds;
    /**
     * The three used-coupon arrays are parallel: index i of ids, counts and dates comes from the
     * same USED_COUPONS record. loadUsedCoupons fills them together, and clearUsedCoupons and
     * reset empty them together. Dates are millisecond values from Date.getTime.
     */
    public int[] usedCouponCounts;
    public long[] usedCouponDates;

    // Ultima actualizacion de base de datos (segun fecha dada por el servidor).
    public Date lastUpdate;
    /**
     * Stored verbatim with writeUTF in the DATA header. reset gives it a placeholder string so a
     * fresh database has a non-null value to write. lastUpdate, by contrast, starts null and must
     * be set by loadData or mergeData before saveData calls getTime on it.
     */
    public String serverLastUpdate;

    /**
     * Metodo dummy para testeo; imprime en pantalla los totales de los records.
     */
    public final void printSummary() {
        // Reads the length of every list, so it works on a freshly reset database (all zeros) but
        // not if a list field has been set to null.
        System.out.println("--------------------------------------------");
        System.out.println("Advertisers: " + this.advertisers.length);
        System.out.println("Categories: " + this.categories.length);
        System.out.println("Coupons: " + this.coupons.length);
        System.out.println("Shops: " + this.shops.length);
        System.out.println("Last Update: " + this.lastUpdate);
        System.out.println("--------------------------------------------");
    }

    /**
     * Constructor, inicializa los listados vacios.
     */
    public CouponDatabase() {
        // Starting from reset means every list is an empty array rather than null, which the merge
        // and query loops need because they read length directly.
        this.reset();
    }

    /**
     * Guarda en RMS un cupon utilizado.
     * @param couponId
     * @param couponCount
     * @param date
     * @throws RecordStoreException
     * @throws IOException 
     */
    public static void saveUsedCoupon(final long couponId, final int couponCount, final Date date) throws RecordStoreException, IOException {
        // Appends exactly one record to USED_COUPONS per call and never looks for an existing
        // record with the same coupon id, so repeated uses of one coupon become separate records.
        // date must be non-null.
        RecordStore store = null;
        ByteArrayOutputStream store_byte = null;
        DataOutputStream store_data = null;
        try {
            // The true flag creates the store on first use, so the first saved coupon use does not
            // need any setup call.
            store = RecordStore.openRecordStore("USED_COUPONS", true);
            store_byte = new ByteArrayOutputStream();
            store_data = new DataOutputStream(store_byte);
            byte data[] = null;
            // Record layout is long id, int count, long millis: 8 + 4 + 8 = 20 bytes.
            // loadUsedCoupons reads the fields back in exactly this order.
            store_data.writeLong(couponId);
            store_data.writeInt(couponCount);
            store_data.writeLong(date.getTime());
            data = store_byte.toByteArray();
            // addRecord copies the bytes, so clearing the stream right after does not alter the
            // stored record.
            store.addRecord(data, 0, data.length);
            store_byte.reset();
            System.out.println("USED COUPONS RECORD STORE SIZE: " + store.getSize());
            System.out.println("USED COUPONS RECORD STORE SIZE AVAILABLE: " + store.getSizeAvailable());
        } finally {
            // The store is closed even when writing or addRecord throws. If closeRecordStore
            // itself throws, the stream closes below it are skipped, which is harmless for
            // in-memory streams.
            if (store != null)
                store.closeRecordStore();
            if (store_data != null)
                store_data.close();
            if (store_byte != null)
                store_byte.close();
        }
    }

    /**
     * Escribe los cupones en RMS.
     * @throws RecordStoreException
     * @throws IOException
     */
    private void saveCoupons() throws RecordStoreException, IOException {
        // Rewrites COUPONS from scratch with one record per entry of this.coupons, in array order.
        // It runs only from saveData, after the DATA store has been written.
        RecordStore store = null;
        ByteArrayOutputStream store_byte = null;
        DataOutputStream store_data = null;
        try {
            try {
                // Deleting first means no coupon from an earlier save survives in the store. A
                // missing store on the first save is expected and ignored.
                RecordStore.deleteRecordStore("COUPONS");
            } catch (RecordStoreNotFoundException e) {/*donothing*/}
            store = RecordStore.openRecordStore("COUPONS", true);
            store_byte = new ByteArrayOutputStream();
            store_data = new DataOutputStream(store_byte);
            byte data[] = null;
            /** Guarda cupones */
            for (int i = 0; i < this.coupons.length; i++) {
                // One DataOutputStream over one ByteArrayOutputStream is reused for all coupons.
                // Each coupon's bytes are taken and stored before the buffer is cleared.
                this.writeCoupon(this.coupons[i], store_data);
                data = store_byte.toByteArray();
                store.addRecord(data, 0, data.length);
                // Without this reset, the second record would hold coupons 1 and 2, the third
                // coupons 1 to 3, and so on. readCoupon would then decode only the first coupon of
                // each record.
                store_byte.reset();
            }
            System.out.println("COUPON RECORD STORE SIZE: " + store.getSize());
            System.out.println("COUPON RECORD STORE SIZE AVAILABLE: " + store.getSizeAvailable());
        } finally {
            if (store != null)
                store.closeRecordStore();
            if (store_data != null)
                store_data.close();
            if (store_byte != null)
                store_byte.close();
        }
    }

    /**
     * Carga los cupones guardados en RMS.
     * @throws RecordStoreException
     * @throws IOException
     */
    private void loadCoupons() throws RecordStoreException, IOException {
        // Rebuilds this.coupons from every COUPONS record. The enumeration uses no comparator, and
        // RMS then gives no guaranteed order, so the loaded order can differ from the saved order.
        // If the store does not exist, a message is printed and this.coupons keeps whatever it
        // held before.
        RecordStore store = null;
        RecordEnumeration store_enum = null;
        ByteArrayInputStream inputByte = null;
        DataInputStream dataInput = null;
        try {
            // The false flag means a missing store raises RecordStoreNotFoundException instead of
            // creating an empty store. The catch below handles that case.
            store = RecordStore.openRecordStore("COUPONS", false);
            store_enum = store.enumerateRecords(null, null, false);
            // The enumeration is not kept updated (the false argument), so numRecords matches the
            // number of records the loop will return, and couponIndex cannot run past the array.
            this.coupons = new Offer[store_enum.numRecords()];
            int couponIndex = 0;
            while (store_enum.hasNextElement()) {
                inputByte = new ByteArrayInputStream(store_enum.nextRecord());
                dataInput = new DataInputStream(inputByte);
                // readCoupon must consume the record in the same field order that writeCoupon
                // produced it.
                this.coupons[couponIndex] = this.readCoupon(dataInput);
                inputByte.close();
                dataInput.close();
                couponIndex++;
            }
        } catch (RecordStoreNotFoundException e) {
            System.out.println("Coupon record store doesn't exist.");
        } finally {
            if (store != null)
                store.closeRecordStore();
        }
    }

    /**
     * Elimina un cupon determindo por su ID.
     * Tenga cuidado al usar este metodo porque esto genera un nuevo array,
     * copiando informacion de un array viejo y ocupando memoria.
     * @param couponId
     * @throws RecordStoreException
     * @throws IOException 
     */
    public final void removeCoupon(long couponId) throws RecordStoreException, IOException {
        // Finds the COUPONS record whose leading id matches, deletes it, and then shrinks
        // this.coupons by one element. If no record matches, it throws IOException and leaves
        // memory unchanged. If the record exists but memory lacks the coupon, findCouponIndex
        // throws RuntimeException after the record has already been deleted.
        RecordStore store = null;
        RecordEnumeration store_enum = null;
        ByteArrayInputStream inputByte = null;
        DataInputStream dataInput = null;
        try {
            store = RecordStore.openRecordStore("COUPONS", false);
            store_enum = store.enumerateRecords(null, null, false);
            boolean found = false;
            int recordId = -1;
            // The loop stops at the first match, so recordId still holds the matching id when
            // found is true. If no record matches, recordId holds the last id scanned and is not
            // used.
            while (store_enum.hasNextElement() && found == false) {
                recordId = store_enum.nextRecordId();
                inputByte = new ByteArrayInputStream(store.getRecord(recordId));
                dataInput = new DataInputStream(inputByte);
                // Only the first long is decoded, because writeCoupon writes offerId first.
                // Reordering writeCoupon would break this lookup and the one in updateCoupon.
                long tempCouponId = dataInput.readLong();
                dataInput.close();
                inputByte.close();
                if (couponId == tempCouponId) {
                    found = true;
                }
            }
            if (found == true) {
                /** Borrar registro del RMS. */
                store.deleteRecord(recordId);
                /** Refrescar informacion de memoria, con el objeto borrado. */
                int index = this.findCouponIndex(couponId);
                // The new array is one element shorter. For example, if the length is 1 and the
                // index is 0, the result is an empty array and no elements are copied.
                Offer newCouponList[] = new Offer[this.coupons.length-1];
                // The first and last positions take a single copy. The general branch below would
                // give the same result for them.
                if (index == 0) {
                    System.arraycopy(this.coupons, 1, newCouponList, 0, this.coupons.length -1);
                } else if (index == this.coupons.length-1) {
                    System.arraycopy(this.coupons, 0, newCouponList, 0, this.coupons.length -1);
                } else {
                    System.arraycopy(this.coupons, 0, newCouponList, 0, index);
                    // Example: with a length of 5 and an index of 2, elements 0 and 1 are copied
                    // first. Then 5 - 2 - 1 = 2 elements, starting at index 3, are copied into
                    // positions 2 and 3, closing the gap.
                    System.arraycopy(this.coupons, index+1, newCouponList, index, (this.coupons.length - index) -1);
                }
                this.coupons = newCouponList;
            } else {
                // Raised when no record in the store carries the id, which also covers an empty
                // store. The finally block still closes the store.
                throw new IOException("Internal exception. Coupon with ID " + couponId + " was not found in RMS!");
            }
        } finally {
            if (store != null)
                store.closeRecordStore();
        }
    }

    /**
     * Escribe la DATA en RMS.
     * @throws RecordStoreException
     * @throws IOException
     */
    public final void saveData() throws RecordStoreException, IOException {
        // Rewrites DATA from scratch and then calls saveCoupons. Record 1 holds lastUpdate millis
        // plus serverLastUpdate. Record 2 holds the shop count, followed by one record per shop.
        // Next come a category count record and the categories, then an advertiser count record
        // and the advertisers. loadData reads these back by consecutive record id, so this order
        // and loadData's order must match.
        RecordStore store = null;
        ByteArrayOutputStream store_byte = null;
        DataOutputStream store_data = null;
        try {
            try {
                // Recreating the store makes record ids restart at 1 in addition order, which is
                // what loadData's fixed recordPos counting depends on.
                RecordStore.deleteRecordStore("DATA");
            } catch (RecordStoreNotFoundException e) {/*donothing*/}
            store = RecordStore.openRecordStore("DATA", true);
            store_byte = new ByteArrayOutputStream();
            store_data = new DataOutputStream(store_byte);
            byte data[] = null;
            /** Guarda fecha de actualizacion */
            store_data.writeLong(this.lastUpdate.getTime());
            // writeUTF needs a non-null string whose encoding fits in 65535 bytes. Otherwise it
            // throws, the method exits through finally, and COUPONS is not rewritten.
            store_data.writeUTF(this.serverLastUpdate);
            data = store_byte.toByteArray();
            store.addRecord(data, 0, data.length);
            store_byte.reset();
            /** Guarda los shops */
            store_data.writeInt(this.shops.length);
            data = store_byte.toByteArray();
            store.addRecord(data, 0, data.length);
            store_byte.reset();
            // Every element is written through writeShop, which reads its fields directly, so null
            // entries in the list cannot be saved.
            for (int i = 0; i < this.shops.length; i++) {
                this.writeShop(this.shops[i], store_data);
                data = store_byte.toByteArray();
                store.addRecord(data, 0, data.length);
                store_byte.reset();
            }
            /** Guarda las categorias */
            store_data.writeInt(this.categories.length);
            data = store_byte.toByteArray();
            store.addRecord(data, 0, data.length);
            store_byte.reset();
            for (int i = 0; i < this.categories.length; i++) {
                this.writeCategory(this.categories[i], store_data);
                data = store_byte.toByteArray();
                store.addRecord(data, 0, data.length);
                store_byte.reset();
            }
            /** Guarda advertisers */
            store_data.writeInt(this.advertisers.length);
            data = store_byte.toByteArray();
            store.addRecord(data, 0, data.length);
            store_byte.reset();
            for (int i = 0; i < this.advertisers.length; i++) {
                this.writeAdvertiser(this.advertisers[i], store_data);
                data = store_byte.toByteArray();
                store.addRecord(data, 0, data.length);
                store_byte.reset();
            }
            System.out.println("DATA RECORD STORE SIZE: " + store.getSize());
            System.out.println("DATA RECORD STORE SIZE AVAILABLE: " + store.getSizeAvailable());
        } finally {
            if (store != null)
                store.closeRecordStore();
            if (store_data != null)
                store_data.close();
            if (store_byte != null)
                store_byte.close();
        }
        // This runs only after DATA was written and closed without an exception, because any
        // exception above leaves the method before reaching this call.
        this.saveCoupons();
    }

    /**
     * Carga la DATA guardada en RMS.
     * @throws RecordStoreException
     * @throws IOException
     */
    public final void loadData() throws RecordStoreException, IOException {
        // Reads DATA by explicit record id, counting up from 1, instead of enumerating, because
        // enumeration order is not guaranteed. Example: with 2 shops, 1 category and 0
        // advertisers, id 1 is the header, id 2 is the count 2, ids 3 and 4 are shops, id 5 is the
        // count 1, id 6 is the category, and id 7 is the count 0.
        RecordStore store = null;
        ByteArrayInputStream inputByte = null;
        DataInputStream dataInput = null;
        // Record ids in a store created by saveData start at 1, so this addresses the header
        // record.
        int recordPos = 1;
        /* DATA: Listados */
        try {
            // A missing DATA store leaves every list and both dates as they were. loadCoupons
            // still runs after the finally block, since its call sits outside this try.
            store = RecordStore.openRecordStore("DATA", false);
            /** Carga la fecha de ultima actualizacion */
            inputByte = new ByteArrayInputStream(store.getRecord(recordPos++));
            dataInput = new DataInputStream(inputByte);
            // Rebuilds the Date from the millisecond value that saveData wrote with writeLong.
            this.lastUpdate = new Date(dataInput.readLong());
            this.serverLastUpdate = dataInput.readUTF();
            System.out.println("SERVER LAST UPDATE DATE = " + this.serverLastUpdate);
            dataInput.close();
            inputByte.close();
            /** Carga la cantidad de shops */
            inputByte = new ByteArrayInputStream(store.getRecord(recordPos++));
            dataInput = new DataInputStream(inputByte);
            // This count sizes the shop array and decides how many of the following record ids are
            // shop records. That only works if the store holds exactly the layout saveData wrote.
            final int shopsListSize = dataInput.readInt();
            dataInput.close();
            inputByte.close();
            /** Carga los shops */
            this.shops = new Shop[shopsListSize];
            for (int i = 0; i < shopsListSize; i++) {
                inputByte = new ByteArrayInputStream(store.getRecord(recordPos++));
                dataInput = new DataInputStream(inputByte);
                this.shops[i] = this.readShop(dataInput);
                dataInput.close();
                inputByte.close();
            }
            /** Carga la cantidad de categorias */
            inputByte = new ByteArrayInputStream(store.getRecord(recordPos++));
            dataInput = new DataInputStream(inputByte);
            final int categoryListSize = dataInput.readInt();
            dataInput.close();
            inputByte.close();
            /** Carga las categorias */
            this.categories = new LabeledItem[categoryListSize];
            for (int i = 0; i < categoryListSize; i++) {
                inputByte = new ByteArrayInputStream(store.getRecord(recordPos++));
                dataInput = new DataInputStream(inputByte);
                this.categories[i] = this.readCategory(dataInput);
                dataInput.close();
                inputByte.close();
            }
            /** Carga la cantidad de advertisers */
            inputByte = new ByteArrayInputStream(store.getRecord(recordPos++));
            dataInput = new DataInputStream(inputByte);
            final int advertiserListSize = dataInput.readInt();
            dataInput.close();
            inputByte.close();
            /** Carga advertisers */
            this.advertisers = new ImageEntry[advertiserListSize];
            for (int i = 0; i < advertiserListSize; i++) {
                inputByte = new ByteArrayInputStream(store.getRecord(recordPos++));
                dataInput = new DataInputStream(inputByte);
                this.advertisers[i] = this.readAdvertiser(dataInput);
                dataInput.close();
                inputByte.close();
            }
        } catch (RecordStoreNotFoundException e) {
            // The catch also means loading continues after this method, so a device that has only
            // COUPONS still gets its coupons loaded.
            System.out.println("Data record store doesn't exist.");
        } finally {
            if (store != null)
                store.closeRecordStore();
        }
        /** Carga cupones guardados */
        this.loadCoupons();
    }

    /**
     * Carga los cupones utilizados que se guardaron en RMS.
     * @throws RecordStoreException
     * @throws IOException
     */
    public final void loadUsedCoupons() throws RecordStoreException, IOException {
        // Rebuilds the three parallel used-coupon arrays from USED_COUPONS, one index per record.
        // Order follows the enumeration, which has no comparator and so no guaranteed order. If
        // the store is missing, a message is printed and the arrays keep their previous contents.
        RecordStore store = null;
        RecordEnumeration store_enum = null;
        ByteArrayInputStream inputByte = null;
        DataInputStream dataInput = null;
        try {
            // The false flag turns a missing store into RecordStoreNotFoundException rather than
            // creating one; the catch below handles it.
            store = RecordStore.openRecordStore("USED_COUPONS", false);
            store_enum = store.enumerateRecords(null, null, false);
            // All three arrays are sized from this single count, which keeps them the same length
            // and aligned by index.
            final int recordCount = store_enum.numRecords();
            this.usedCouponIds = new long[recordCount];
            this.usedCouponCounts = new int[recordCount];
            this.usedCouponDates = new long[recordCount];
            int couponIndex = 0;
            while (store_enum.hasNextElement()) {
                inputByte = new ByteArrayInputStream(store_enum.nextRecord());
                dataInput = new DataInputStream(inputByte);
                // Reads id, count and millis in the order saveUsedCoupon writes them; any change
                // there must be mirrored here.
                this.usedCouponIds[couponIndex] = dataInput.readLong();
                this.usedCouponCounts[couponIndex] = dataInput.readInt();
                this.usedCouponDates[couponIndex] = dataInput.readLong();
                inputByte.close();
                dataInput.close();
                couponIndex++;
            }
        } catch (RecordStoreNotFoundException e) {
            System.out.println("Used coupons record store doesn't exist.");
        } finally {
            if (store != null)
                store.closeRecordStore();
        }
    }

    /**
     * Borra de la base de datos los cupones vencidos.
     * @throws RecordStoreException
     * @throws IOException 
     */
    public final void removeExpiredCoupons() throws RecordStoreException, IOException {
        // Decodes every COUPONS record in full and deletes each record whose coupon reports
        // negative days left. Only the record store changes: this.coupons is not touched, so the
        // in-memory list still holds those coupons until it is reloaded. A missing store is
        // reported and ignored.
        RecordStore store = null;
        RecordEnumeration store_enum = null;
        ByteArrayInputStream inputByte = null;
        DataInputStream dataInput = null;
        try {
            // Each record is read with getRecord by id, so the id is at hand for deleteRecord when
            // the coupon turns out to be expired.
            store = RecordStore.openRecordStore("COUPONS", false);
            store_enum = store.enumerateRecords(null, null, false);
            final int recordCount = store_enum.numRecords();
            Offer tempOffer = null;
            int count = 0;
            while (store_enum.hasNextElement()) {
                int recordId = store_enum.nextRecordId();
                inputByte = new ByteArrayInputStream(store.getRecord(recordId));
                dataInput = new DataInputStream(inputByte);
                tempOffer = this.readCoupon(dataInput);
                inputByte.close();
                dataInput.close();
                // The decision rests only on getDaysLeft of the decoded copy. A value of 0 keeps
                // the coupon, and only values below 0 remove it.
                if (tempOffer.getDaysLeft() < 0) {
                    System.out.println("**** R*E*M*O*V*E***C*O*U*P*O*N* **** "+ tempOffer.offerId);
                    /** Borrar registro del RMS. */
                    store.deleteRecord(recordId);
                }
            }
        } catch (RecordStoreNotFoundException e) {
            System.out.println("Coupon record store doesn't exist.");
        } finally {
            if (store != null)
                store.closeRecordStore();
        }
    }

    /**
     * Elimina los cupones utilizados y su informacion guardada.
     * @throws RecordStoreException
     */
    public final void clearUsedCoupons() throws RecordStoreException {
        // The in-memory arrays are emptied before the store is deleted. If USED_COUPONS does not
        // exist, deleteRecordStore throws RecordStoreNotFoundException, and the arrays stay empty
        // anyway.
        this.usedCouponIds = new long[0];
        this.usedCouponCounts = new int[0];
        this.usedCouponDates = new long[0];
        // Deleting the whole store means the next saveUsedCoupon recreates it from empty.
        RecordStore.deleteRecordStore("USED_COUPONS");
    }

    /**
     * Actualiza en RMS la informacion de un cupon mediante su ID.
     * @param coupon
     * @throws RecordStoreException
     * @throws IOException
     */
    public final void updateCoupon(Offer coupon) throws RecordStoreException, IOException {
        // Finds the COUPONS record whose leading id equals coupon.offerId and overwrites it in
        // place with a fresh encoding of the given coupon. It changes only the record store, not
        // this.coupons. If no record matches, it throws IOException.
        RecordStore store = null;
        ByteArrayOutputStream store_byte = null;
        DataOutputStream store_data = null;
        RecordEnumeration store_enum = null;
        ByteArrayInputStream inputByte = null;
        DataInputStream dataInput = null;
        try {
            // Opening without creation means a missing store raises RecordStoreNotFoundException
            // to the caller. Unlike the load methods, this method does not catch it.
            store = RecordStore.openRecordStore("COUPONS", false);
            store_enum = store.enumerateRecords(null, null, false);
            boolean found = false;
            int recordId = -1;
            // The loop stops on the first match, so if two records share an id, only the earlier
            // one in enumeration order is updated.
            while (store_enum.hasNextElement() && found == false) {
                recordId = store_enum.nextRecordId();
                inputByte = new ByteArrayInputStream(store.getRecord(recordId));
                dataInput = new DataInputStream(inputByte);
                // Reads only the leading offerId, relying on writeCoupon writing it first.
                long tempCouponId = dataInput.readLong();
                dataInput.close();
                inputByte.close();
                if (tempCouponId == coupon.offerId) {
                    found = true;
                }
            }
            if (found == true) {
                /** Grabar registro en RMS. */
                store_byte = new ByteArrayOutputStream();
                store_data = new DataOutputStream(store_byte);
                byte data[] = null;
                this.writeCoupon(coupon, store_data);
                data = store_byte.toByteArray();
                // setRecord keeps the same record id, so the other records and their ids are
                // unaffected. The new record may be larger or smaller than the old one.
                store.setRecord(recordId, data, 0, data.length);
            } else {
                // The store and the streams are still closed by the finally block after this
                // throw.
                throw new IOException("Internal exception. Coupon with ID " + coupon.offerId + " was not found in RMS!");
            }
        } finally {
            if (store != null)
                store.closeRecordStore();
            if (store_data != null)
                store_data.close();
            if (store_byte != null)
                store_byte.close();
        }
    }

    /**
     * Une los datos del servidor con la base de datos RMS en memoria.
     * @param couponsToAdd
     * @param couponsToRemove
     * @param categoriesToAdd
     * @param categoriesToRemove
     * @param advertisersToAdd
     * @param advertisersToRemove
     * @param shopsToAdd
     * @param shopsToRemove
     * @param lastUpdate
     */
    public final void mergeData(final Offer[] couponsToAdd,
                                final long[] couponsToRemove,
                                final LabeledItem[] categoriesToAdd,
                                final long[] categoriesToRemove,
                                final ImageEntry[] advertisersToAdd,
                                final long[] advertisersToRemove,
                                final Shop[] shopsToAdd,
                                final long[] shopsToRemove,
                                final Date lastUpdate,
                                final String serverLastUpdate) {
        /** Por cada listado, primero las remociones y despues las agregaciones. */
        this.removeCouponsByIds(couponsToRemove);
        // Removals run before additions for each list. An id present in both couponsToRemove and
        // couponsToAdd therefore ends up present with the new data, appended at the end. In the
        // reverse order it would be dropped. Nothing is persisted here; saveData must be called
        // afterwards.
        this.mergeCoupons(couponsToAdd);
        // The merge helpers overwrite matched entries of the caller's add arrays with null. Those
        // arrays must not be reused after this call, and every array argument must be non-null.
        this.removeCategoriesByIds(categoriesToRemove);
        this.mergeCategories(categoriesToAdd);
        this.removeAdvertisersByIds(advertisersToRemove);
        this.mergeAdvertisers(advertisersToAdd);
        this.removeShopsByIds(shopsToRemove);
        this.mergeShops(shopsToAdd);
        /** Por ultimo actualiza la ultima actualizacion. */
        this.lastUpdate = lastUpdate;
        this.serverLastUpdate = serverLastUpdate;
    }

    /**
     * Works in two passes. First, each incoming coupon that shares an offerId with an existing one
     * replaces it in place, and its slot in the argument is set to null. Second, the leftovers are
     * appended. Example: existing [A1, B2] and incoming [B2', C3] give one update and a new length
     * of 2 + 2 - 1 = 3, so the result is [A1, B2', C3].
     */
    private void mergeCoupons(Offer[] couponsToAdd) {
        int count = 0;
        int itemsUpdated = 0;
        int itemsAdded = 0;
        /** Primero sobreescribe los que sean iguales. */
        for (int i=0; i<couponsToAdd.length; i++) {
            // If the incoming array holds the same existing id twice, both copies hit the same
            // slot, the later one wins, and itemsUpdated counts 2. An unmatched id repeated in the
            // input is appended twice.
            boolean found = false;
            for (int j=0; j<this.coupons.length && found == false; j++) {
                // Every incoming element must be non-null, since its offerId is read without a
                // check.
                if (couponsToAdd[i].offerId == this.coupons[j].offerId) {
                    found = true;
                    this.coupons[j] = couponsToAdd[i];
                    // Nulling the slot marks it as consumed, so the append pass below skips it.
                    // This changes the caller's array.
                    couponsToAdd[i] = null;
                    itemsUpdated++;
                }
            }
        }
        /** Despues agrega el resto (los items disponibles son los que no se hicieron null). */
        if (couponsToAdd.length != itemsUpdated) {
            // This branch runs only when at least one incoming coupon was unmatched, which avoids
            // allocating a new array when everything was a replacement.
            final Offer[] newList = new Offer[this.coupons.length + couponsToAdd.length-itemsUpdated];
            /* Copia los items del viejo hacia el nuevo. */
            System.arraycopy(this.coupons, 0, newList, 0, this.coupons.length);
            // count is the first free slot after the copied old entries, and new entries go to
            // count + itemsAdded.
            count = this.coupons.length;
            /* Concatena al final del arreglo los items nuevos. */
            for (int i=0; i<couponsToAdd.length; i++) {
                if (couponsToAdd[i] != null) {
                    // The number of non-null slots equals couponsToAdd.length - itemsUpdated, so
                    // the appended entries exactly fill the new array.
                    newList[count+itemsAdded] = couponsToAdd[i];
                    itemsAdded++;
                }
            }
            this.coupons = newList;
        }
        System.out.println("Number of added coupons:     "+itemsAdded);
        System.out.println("Number of replcaced coupons: "+itemsUpdated);
    }

    /**
     * Mark and compact: matching entries are set to null first, then the survivors are copied into
     * a shorter array in their original order. Example: [A1, B2, C3] with ids {2, 9} gives [A1,
     * C3]. The unknown id 9 is ignored, and an empty id list leaves the array untouched.
     */
    private void removeCouponsByIds(long[] couponsToRemove) {
        int itemsRemoved = 0;
        /** Primero se marcan los items (se hacen nulos). */
        for (int i=0; i<this.coupons.length; i++) {
            // The inner loop stops at the first matching id, so an entry is nulled and counted
            // once even if its id appears several times in the removal list.
            boolean found = false;
            for (int j=0; j<couponsToRemove.length && found == false; j++) {
                if (this.coupons[i].offerId == couponsToRemove[j]) {
                    found = true;
                    // The array is briefly left holding nulls. This is why the compaction below
                    // must run whenever itemsRemoved is greater than 0.
                    this.coupons[i] = null;
                    itemsRemoved++;
                }
            }
        }
        /** Despues se eliminan los items que fueron marcados. */
        if (itemsRemoved > 0) {
            // The new length equals the count of non-null slots, so newList is filled exactly with
            // no trailing nulls.
            final Offer[] newList = new Offer[this.coupons.length-itemsRemoved];
            int count = 0;
            // Copying in index order keeps the surviving coupons in their previous relative order.
            for (int i=0; i<this.coupons.length; i++) {
                /* Copia los items del viejo hacia el nuevo array. */
                if (this.coupons[i] != null)
                    newList[count++] = this.coupons[i];
            }
            this.coupons = newList;
        }
        System.out.println("Number of removed coupons:   "+itemsRemoved);
    }

    /**
     * Uses the same two-pass replace-then-append algorithm as mergeCoupons, keyed on the category
     * key. Replaced categories keep their position, new ones go to the end, and the caller's array
     * has its matched slots nulled. Position changes here shift the indexes that
     * countCouponsPerCategory reports.
     */
    private void mergeCategories(LabeledItem[] categoriesToAdd) {
        int count = 0;
        int itemsUpdated = 0;
        int itemsAdded = 0;
        /** Primero sobreescribe los que sean iguales. */
        for (int i=0; i<categoriesToAdd.length; i++) {
            boolean found = false;
            for (int j=0; j<this.categories.length && found == false; j++) {
                // Matching uses key equality. Duplicate keys in the input overwrite the same slot,
                // and the last one wins.
                if (categoriesToAdd[i].key == this.categories[j].key) {
                    found = true;
                    this.categories[j] = categoriesToAdd[i];
                    categoriesToAdd[i] = null;
                    itemsUpdated++;
                }
            }
        }
        /** Despues agrega el resto (los items disponibles son los que no se hicieron null). */
        if (categoriesToAdd.length != itemsUpdated) {
            // The new length is the old length plus the unmatched inputs. Example: 3 existing, 2
            // incoming and 1 matched give 3 + 2 - 1 = 4.
            final LabeledItem[] newList = new LabeledItem[this.categories.length + categoriesToAdd.length-itemsUpdated];
            /* Copia los items del viejo hacia el nuevo. */
            System.arraycopy(this.categories, 0, newList, 0, this.categories.length);
            count = this.categories.length;
            /* Concatena al final del arreglo los items nuevos. */
            for (int i=0; i<categoriesToAdd.length; i++) {
                if (categoriesToAdd[i] != null) {
                    newList[count+itemsAdded] = categoriesToAdd[i];
                    itemsAdded++;
                }
            }
            this.categories = newList;
        }
        System.out.println("Number of added categories:     "+itemsAdded);
        System.out.println("Number of replcaced categories: "+itemsUpdated);
    }

    /**
     * Uses the same mark-and-compact removal as removeCouponsByIds, matching on the category key.
     * Coupons that still list a removed key are not altered; countCouponsPerCategory simply skips
     * such ids.
     */
    private void removeCategoriesByIds(long[] categoriesToRemove) {
        int itemsRemoved = 0;
        /** Primero se marcan los items (se hacen nulos). */
        for (int i=0; i<this.categories.length; i++) {
            boolean found = false;
            for (int j=0; j<categoriesToRemove.length && found == false; j++) {
                if (this.categories[i].key == categoriesToRemove[j]) {
                    found = true;
                    this.categories[i] = null;
                    itemsRemoved++;
                }
            }
        }
        /** Despues se eliminan los items que fueron marcados. */
        if (itemsRemoved > 0) {
            final LabeledItem[] newList = new LabeledItem[this.categories.length-itemsRemoved];
            int count = 0;
            for (int i=0; i<this.categories.length; i++) {
                /* Copia los items del viejo hacia el nuevo array. */
                if (this.categories[i] != null)
                    newList[count++] = this.categories[i];
            }
            this.categories = newList;
        }
        System.out.println("Number of removed categories:   "+itemsRemoved);
    }

    /**
     * Uses the same replace-then-append merge as mergeCoupons, matching on advertiserId. Indexes
     * of existing advertisers are kept for replacements, which keeps countCouponsPerAdvertiser
     * results positionally aligned with the list.
     */
    private void mergeAdvertisers(ImageEntry[] advertisersToAdd) {
        int count = 0;
        int itemsUpdated = 0;
        int itemsAdded = 0;
        /** Primero sobreescribe los que sean iguales. */
        for (int i=0; i<advertisersToAdd.length; i++) {
            boolean found = false;
            for (int j=0; j<this.advertisers.length && found == false; j++) {
                // Every incoming element and every existing element must be non-null, since
                // advertiserId is read from both.
                if (advertisersToAdd[i].advertiserId == this.advertisers[j].advertiserId) {
                    found = true;
                    this.advertisers[j] = advertisersToAdd[i];
                    advertisersToAdd[i] = null;
                    itemsUpdated++;
                }
            }
        }
        /** Despues agrega el resto (los items disponibles son los que no se hicieron null). */
        if (advertisersToAdd.length != itemsUpdated) {
            final ImageEntry[] newList = new ImageEntry[this.advertisers.length + advertisersToAdd.length-itemsUpdated];
            /* Copia los items del viejo hacia el nuevo. */
            System.arraycopy(this.advertisers, 0, newList, 0, this.advertisers.length);
            count = this.advertisers.length;
            /* Concatena al final del arreglo los items nuevos. */
            for (int i=0; i<advertisersToAdd.length; i++) {
                if (advertisersToAdd[i] != null) {
                    newList[count+itemsAdded] = advertisersToAdd[i];
                    itemsAdded++;
                }
            }
            this.advertisers = newList;
        }
        System.out.println("Number of added advertisers:     "+itemsAdded);
        System.out.println("Number of replcaced advertisers: "+itemsUpdated);
    }

    /**
     * Uses mark-and-compact removal keyed on advertiserId. Shops whose advertiserId points to a
     * removed advertiser are left in the shop list unchanged.
     */
    private void removeAdvertisersByIds(long[] advertisersToRemove) {
        int itemsRemoved = 0;
        /** Primero se marcan los items (se hacen nulos). */
        for (int i=0; i<this.advertisers.length; i++) {
            boolean found = false;
            for (int j=0; j<advertisersToRemove.length && found == false; j++) {
                if (this.advertisers[i].advertiserId == advertisersToRemove[j]) {
                    found = true;
                    this.advertisers[i] = null;
                    itemsRemoved++;
                }
            }
        }
        /** Despues se eliminan los items que fueron marcados. */
        if (itemsRemoved > 0) {
            final ImageEntry[] newList = new ImageEntry[this.advertisers.length-itemsRemoved];
            int count = 0;
            for (int i=0; i<this.advertisers.length; i++) {
                /* Copia los items del viejo hacia el nuevo array. */
                if (this.advertisers[i] != null)
                    newList[count++] = this.advertisers[i];
            }
            this.advertisers = newList;
        }
        System.out.println("Number of removed advertisers:   "+itemsRemoved);
    }

    /**
     * Uses the same replace-then-append merge as mergeCoupons, keyed on shopId. Coupons reference
     * shops by id through shopIds, and findShopById resolves those ids against this list.
     */
    private void mergeShops(Shop[] shopsToAdd) {
        int count = 0;
        int itemsUpdated = 0;
        int itemsAdded = 0;
        /** Primero sobreescribe los que sean iguales. */
        for (int i=0; i<shopsToAdd.length; i++) {
            boolean found = false;
            for (int j=0; j<this.shops.length && found == false; j++) {
                // A shop replaced here keeps its array slot, so shop order, and with it the order
                // of findCouponsByAdvertiser results, changes only through appends and removals.
                if (shopsToAdd[i].shopId == this.shops[j].shopId) {
                    found = true;
                    this.shops[j] = shopsToAdd[i];
                    shopsToAdd[i] = null;
                    itemsUpdated++;
                }
            }
        }
        /** Despues agrega el resto (los items disponibles son los que no se hicieron null). */
        if (shopsToAdd.length != itemsUpdated) {
            final Shop[] newList = new Shop[this.shops.length + shopsToAdd.length-itemsUpdated];
            /* Copia los items del viejo hacia el nuevo. */
            System.arraycopy(this.shops, 0, newList, 0, this.shops.length);
            count = this.shops.length;
            /* Concatena al final del arreglo los items nuevos. */
            for (int i=0; i<shopsToAdd.length; i++) {
                if (shopsToAdd[i] != null) {
                    newList[count+itemsAdded] = shopsToAdd[i];
                    itemsAdded++;
                }
            }
            this.shops = newList;
        }
        System.out.println("Number of added shops:     "+itemsAdded);
        System.out.println("Number of replcaced shops: "+itemsUpdated);
    }

    /**
     * Uses mark-and-compact removal keyed on shopId. Coupons whose shopIds still name a removed
     * shop are not changed; the advertiser counts then meet an id that findShopById cannot
     * resolve.
     */
    private void removeShopsByIds(long[] shopsToRemove) {
        int itemsRemoved = 0;
        /** Primero se marcan los items (se hacen nulos). */
        for (int i=0; i<this.shops.length; i++) {
            boolean found = false;
            for (int j=0; j<shopsToRemove.length && found == false; j++) {
                if (this.shops[i].shopId == shopsToRemove[j]) {
                    found = true;
                    this.shops[i] = null;
                    itemsRemoved++;
                }
            }
        }
        /** Despues se eliminan los items que fueron marcados. */
        if (itemsRemoved > 0) {
            final Shop[] newList = new Shop[this.shops.length-itemsRemoved];
            int count = 0;
            for (int i=0; i<this.shops.length; i++) {
                /* Copia los items del viejo hacia el nuevo array. */
                if (this.shops[i] != null)
                    newList[count++] = this.shops[i];
            }
            this.shops = newList;
        }
        System.out.println("Number of removed shops:   "+itemsRemoved);
    }

    /*
     * LONG ARRAY:
     *  int: count
     *  long[]: values
     */
    /** Metodos de escritura/lectura de tipos complejos */
    private static void writeLongArray(final long[] array, DataOutputStream store_data) throws IOException {
        /* Guarda cantidad del array */
        store_data.writeInt(array.length);
        /* Guarda contenido del array */
        for (int i = 0; i < array.length; i++) {
            // The layout is an int count followed by that many 8-byte longs. For example, {4, 7}
            // becomes 4 + 16 = 20 bytes. A null array cannot be written, since its length is read
            // first.
            store_data.writeLong(array[i]);
        }
    }

    /**
     * Trusts the stored count completely. A record written with a different layout would make it
     * allocate a wrong-sized array or read past the record end, which throws EOFException.
     */
    private static long[] readLongArray(DataInputStream dataInput) throws IOException {
        long[] array = null;
        /* Lee la cantidad de elementos del array. */
        final int arrayCount = dataInput.readInt();
        // A stored count of 0 yields an empty, non-null array. The query loops rely on this,
        // because they read shopIds.length and categoryIds.length without checks.
        array = new long[arrayCount];
        /* Lee el contenido del array. */
        for (int i = 0; i < array.length; i++) {
            array[i] = dataInput.readLong();
        }
        return array;
    }

    /**
     * Uses the same count-prefixed layout as writeLongArray, but with 4-byte ints. writeImage uses
     * it for ARGB pixels.
     */
    private static void writeIntArray(final int[] array , DataOutputStream store_data) throws IOException {
        /* Guarda cantidad del array */
        store_data.writeInt(array.length);
        /* Guarda contenido del array */
        for (int i = 0; i < array.length; i++) {
            // Each pixel int is written big-endian, four bytes each, as DataOutputStream always
            // does.
            store_data.writeInt(array[i]);
        }
    }

    /**
     * Mirrors writeIntArray. The count is read from the stream, not taken from the width and
     * height that readImage already read.
     */
    private static int[] readIntArray(DataInputStream dataInput) throws IOException {
        int[] array = null;
        /* Lee la cantidad de elementos del array. */
        final int arrayCount = dataInput.readInt();
        // For image data this count equals width times height, because writeImage wrote a full
        // width-by-height pixel buffer.
        array = new int[arrayCount];
        /* Lee el contenido del array. */
        for (int i = 0; i < array.length; i++) {
            array[i] = dataInput.readInt();
        }
        return array;
    }

    /**
     * Stores an image as width, height and a count-prefixed ARGB pixel array. A null image is
     * stored as width 0 and height 0 with no pixel array, and readImage turns that back into null.
     */
    private void writeImage(final Image image, DataOutputStream store_data) throws IOException {
        /* Una imagen nula se guarda con ancho y alto 0. */
        if (image != null) {
            // Pixel storage grows with the image area. A 64x64 image takes 4 + 4 + 4 + 64 * 64 * 4
            // = 16396 bytes in the record.
            final int width = image.getWidth();
            final int height = image.getHeight();
            // The buffer holds the whole image. getRGB below fills it row by row with a scan
            // length equal to the width.
            int[] array = new int[width * height];
            image.getRGB(array, 0, width, 0, 0, width, height);
            // Width and height come before the pixel array so that readImage can detect the null
            // case from two ints without reading further.
            store_data.writeInt(width);
            store_data.writeInt(height);
            writeIntArray(array, store_data);
        } else {
            // Writing exactly two zero ints keeps the stream aligned: readImage consumes those two
            // ints and nothing more.
            store_data.writeInt(0);
            store_data.writeInt(0);
        }
    }

    /**
     * Returns null when either dimension is zero. Otherwise it reads the count-prefixed pixels and
     * builds an immutable image from them.
     */
    private Image readImage(DataInputStream dataInput) throws IOException {
        Image image = null;
        // Reads in the same order that writeImage writes: width, height, then the pixel array.
        final int width = dataInput.readInt();
        final int height = dataInput.readInt();
        // Only a zero width or height counts as "no image". No pixel array is read in that case,
        // which matches the two-int encoding for null.
        if (width != 0 && height != 0) {
            // Alpha is processed only when width * height is below 4096. For example, 63x64 = 4032
            // keeps alpha, while 64x64 = 4096 is created without alpha processing.
            int[] array = readIntArray(dataInput);
            /* Procesa el canal alpha solo si la imagen tiene menos de 4096 pixeles. */
            image = Image.createRGBImage(array, width, height, (width * height < 4096));
        }
        return image;
    }

    /** COUPON */
    
    private void writeCoupon(Offer coupon, DataOutputStream store_data) throws IOException {
        // offerId must stay the first field, because removeCoupon and updateCoupon identify
        // records by reading a single leading long.
        store_data.writeLong(coupon.offerId);
        store_data.writeUTF(coupon.name);
        store_data.writeUTF(coupon.nameAlt);
        store_data.writeUTF(coupon.description);
        store_data.writeUTF(coupon.descriptionAlt);
        store_data.writeInt(coupon.validDays);
        store_data.writeInt(coupon.count);
        store_data.writeUTF(coupon.details);
        store_data.writeUTF(coupon.detailsAlt);
        // Images are embedded inline, so a coupon record's size is dominated by its two images.
        // Each is encoded as described in writeImage.
        this.writeImage(coupon.image, store_data);
        writeLongArray(coupon.categoryIds, store_data);
        store_data.writeUTF(coupon.methodOfUse);
        store_data.writeInt(coupon.status);
        store_data.writeUTF(coupon.barcode);
        this.writeImage(coupon.barcodeImage, store_data);
        writeLongArray(coupon.shopIds, store_data);
        // readCoupon must read the fields in exactly this order. Adding a field means changing
        // both methods and invalidating records written with the old layout.
        store_data.writeLong(coupon.startTime);
    }

    /**
     * Builds a new Offer from one record, reading fields in writeCoupon's order. Missing bytes
     * raise EOFException, and an image stored as 0x0 comes back as null.
     */
    private Offer readCoupon(DataInputStream store_data) throws IOException {
        Offer coupon = new Offer();
        // Both the parameter and the stream are named store_data here, although this is an input
        // stream.
        coupon.offerId = store_data.readLong();
        coupon.name = store_data.readUTF();
        coupon.nameAlt = store_data.readUTF();
        coupon.description = store_data.readUTF();
        coupon.descriptionAlt = store_data.readUTF();
        coupon.validDays = store_data.readInt();
        coupon.count = store_data.readInt();
        coupon.details = store_data.readUTF();
        coupon.detailsAlt = store_data.readUTF();
        coupon.image = this.readImage(store_data);
        coupon.categoryIds = readLongArray(store_data);
        coupon.methodOfUse = store_data.readUTF();
        coupon.status = store_data.readInt();
        coupon.barcode = store_data.readUTF();
        coupon.barcodeImage = this.readImage(store_data);
        coupon.shopIds = readLongArray(store_data);
        coupon.startTime = store_data.readLong();
        return coupon;
    }

    /** SHOP */

    private static void writeShop(final Shop shop, DataOutputStream store_data) throws IOException {
        // The layout is two longs and three UTF strings. Each string must be non-null and encode
        // to at most 65535 bytes for writeUTF.
        store_data.writeLong(shop.shopId);
        store_data.writeLong(shop.advertiserId);
        store_data.writeUTF(shop.shopName);
        store_data.writeUTF(shop.shopAddress);
        store_data.writeUTF(shop.shopPhone);
    }

    /**
     * Reads back the five fields in the order that writeShop wrote them, into a new Shop.
     */
    private static Shop readShop(DataInputStream store_data) throws IOException {
        Shop shop = new Shop();
        shop.shopId = store_data.readLong();
        shop.advertiserId = store_data.readLong();
        shop.shopName = store_data.readUTF();
        shop.shopAddress = store_data.readUTF();
        shop.shopPhone = store_data.readUTF();
        return shop;
    }

    /** CATEGORY */
    
    private void writeCategory(final LabeledItem category, DataOutputStream store_data) throws IOException {
        // The layout is key, two strings, the icon as encoded by writeImage, then sortOrder.
        // readCategory must follow the same order.
        store_data.writeLong(category.key);
        store_data.writeUTF(category.name);
        store_data.writeUTF(category.nameAlt);
        this.writeImage(category.icon, store_data);
        store_data.writeInt(category.sortOrder);
    }

    /**
     * Returns a new category whose icon is null when it was stored as a 0x0 image.
     */
    private LabeledItem readCategory(DataInputStream store_data) throws IOException {
        LabeledItem category = new LabeledItem();
        category.key = store_data.readLong();
        category.name = store_data.readUTF();
        category.nameAlt = store_data.readUTF();
        category.icon = this.readImage(store_data);
        category.sortOrder = store_data.readInt();
        return category;
    }

    /** ADVERTISER */
    
    private void writeAdvertiser(final ImageEntry advertiser, DataOutputStream store_data) throws IOException {
        // The layout is id, name, logo image, then icon image. The two images are written back to
        // back, and each may be a null marker.
        store_data.writeLong(advertiser.advertiserId);
        store_data.writeUTF(advertiser.name);
        this.writeImage(advertiser.logo, store_data);
        this.writeImage(advertiser.icon, store_data);
    }

    /**
     * Reads logo before icon. Swapping them in either this method or writeAdvertiser would
     * silently exchange the two images.
     */
    private ImageEntry readAdvertiser(DataInputStream store_data) throws IOException {
        ImageEntry advertiser = new ImageEntry();
        advertiser.advertiserId = store_data.readLong();
        advertiser.name = store_data.readUTF();
        advertiser.logo = this.readImage(store_data);
        advertiser.icon = this.readImage(store_data);
        return advertiser;
    }

    /*
     * Metodos de consulta de informacion.
     */
    public final Shop findShopById(final long shopId) {
        // Returns the first shop with a matching shopId, or null when none matches, including when
        // the list is empty.
        Shop item = null;
        boolean found = false;
        // The found flag ends the scan at the first match, so with duplicate ids the earliest shop
        // in the array is returned.
        for (int i = 0; i < this.shops.length && found == false; i++) {
            if (this.shops[i].shopId == shopId) {
                found = true;
                item = this.shops[i];
            }
        }
        return item;
    }

    /**
     * Returns the first coupon with a matching offerId, or null. Unlike findCouponIndex, a miss
     * does not throw.
     */
    public final Offer findCouponById(final long offerId) {
        Offer coupon = null;
        boolean found = false;
        for (int i = 0; i < this.coupons.length && found == false; i++) {
            if (this.coupons[i].offerId == offerId) {
                found = true;
                coupon = this.coupons[i];
            }
        }
        return coupon;
    }
    
    /**
     * Collects each coupon offered at any shop belonging to the advertiser, each coupon at most
     * once. Results are ordered first by the shop through which the coupon was first found, then
     * by coupon position. An advertiser with no shops gets an empty array, never null.
     */
    public final Offer[] findCouponsByAdvertiser(final long advertiserId) {
        /* Puede ser optimizado haciendo una eleccion previa de los shops. */
        Offer[] coupons = null;
        // count is both the number of coupons collected and the next free slot in tempCoupons.
        int count = 0;
        // Duplicates are filtered out below, so at most this.coupons.length entries are ever
        // stored and this buffer cannot overflow.
        Offer[] tempCoupons = new Offer[this.coupons.length];
        // Only shops are scanned for the advertiser; the advertisers list itself is not consulted.
        for (int i=0; i<this.shops.length; i++) {
            if (this.shops[i].advertiserId == advertiserId) {                
                for (int j=0; j<this.coupons.length; j++) {
                    for (int k=0; k<this.coupons[j].shopIds.length; k++) {
                        // A coupon listing several of the advertiser's shops matches more than
                        // once. The duplicate check below keeps only its first hit.
                        if (this.shops[i].shopId == this.coupons[j].shopIds[k]) {
                            /* Chequeo que no tenga el mismo id de cupon principal */
                            boolean found =false;
                            // This is a linear search over the results collected so far, comparing
                            // by offerId rather than by reference.
                            for (int l=0; l < count && found == false; l++) {
                                if (this.coupons[j].offerId == tempCoupons[l].offerId) {
                                    found = true;
                                }
                            }
                            /* Si no esta en la lista lo ingresa */
                            if (found == false) {
                                // Example: shops S1 and S2 both belong to the advertiser and
                                // coupon C lists both. C is added when S1 matches and skipped when
                                // S2 matches, so it appears once.
                                tempCoupons[count++] = this.coupons[j];
                            }
                        }
                    }
                }
            }
        }
        // The exact-size copy returns an array whose length equals the number of distinct matches,
        // with no trailing nulls.
        coupons = new Offer[count];
        System.arraycopy(tempCoupons, 0, coupons, 0, count);
        return coupons;
    }

    /**
     * Filters findCouponsByAdvertiser's result down to the coupons whose categoryIds contain
     * categoryId, keeping that result's order. It prints every comparison it makes to the console.
     */
    public final Offer[] findCouponsByAdvertiserAndCategory(final long advertiserId, final long categoryId) {
        Offer[] coupons = null;
        int count = 0;
        Offer[] tempCoupons = new Offer[this.coupons.length];
        /** Obtiene los cupones por shop (advertiser pero los filtra por categoria). */
        Offer[] allCouponsForAdvertiser = this.findCouponsByAdvertiser(advertiserId);
        // The candidate set is never larger than this.coupons, so tempCoupons, sized to the full
        // list, is always big enough.
        for (int i=0; i<allCouponsForAdvertiser.length; i++) {
            boolean found = false;
            for (int j=0; j<allCouponsForAdvertiser[i].categoryIds.length && found == false; j++) {
                // One line is printed per category id examined, until the first match for each
                // coupon.
                System.out.println(allCouponsForAdvertiser[i].categoryIds[j]+" - "+categoryId);
                if (allCouponsForAdvertiser[i].categoryIds[j] == categoryId) {
                    found = true;
                }
            }
            if (found == true) {
                tempCoupons[count++] = allCouponsForAdvertiser[i];
            }
        }
        coupons = new Offer[count];
        System.arraycopy(tempCoupons, 0, coupons, 0, count);
        return coupons;
    }

    /**
     * Returns the shops whose advertiserId matches, in shop-list order. The result is an empty
     * array when there are none.
     */
    public final Shop[] findShopsByAdvertiser(final long advertiserId) {
        Shop[] shops = null;
        int count = 0;
        Shop[] tempShops = new Shop[this.shops.length];
        for (int i=0; i<this.shops.length; i++) {
            if (this.shops[i].advertiserId == advertiserId) {
                tempShops[count++] = this.shops[i];
            }
        }
        shops = new Shop[count];
        System.arraycopy(tempShops, 0, shops, 0, count);
        return shops;
    }
    
    /**
     * Returns counts positionally aligned with this.categories: index i counts coupons listing
     * categories[i].key. Category ids on coupons that match no category are skipped. A coupon that
     * lists the same id twice counts twice.
     */
    public final int[] countCouponsPerCategory() {
        // Counts are tied to the current category order, so results taken before sortCategories or
        // a merge no longer line up with the list afterwards.
        int[] categoryCount = new int[this.categories.length];
        for (int k=0; k<this.coupons.length; k++) {
            /* Las categorias que no existen en la coleccion se ignoran. */
            for (int h=0; h<this.coupons[k].categoryIds.length; h++) {
                // Example: categories keyed [10, 20] and coupon ids {20, 99} make 20 resolve to
                // index 1 and 99 to -1, so only categoryCount[1] goes up.
                final int index = this.findCategoryIndex(this.coupons[k].categoryIds[h]);
                if (index != -1) {
                    ++categoryCount[index];
                }
            }
        }
        return categoryCount;
    }

    /**
     * Returns the index of the first category with the given key, or -1 when no category has it.
     */
    private int findCategoryIndex(final long categoryId) {
        for (int i=0; i<this.categories.length; i++) {
            if (this.categories[i].key == categoryId)
                return i;
        }
        /* No encontrado. */
        return -1;
    }

    /**
     * Returns counts aligned with this.advertisers: each coupon counts once for an advertiser that
     * owns any shop the coupon lists. Every shop id on every coupon must resolve through
     * findShopById, since the result is dereferenced without a null check.
     */
    public final int[] countCouponsPerAdvertiser() {
        int[] advertiserCouponCount = new int[this.advertisers.length];
        for (int i=0; i<this.advertisers.length; i++) {
            for (int j=0; j<this.coupons.length; j++) {
                for (int k=0; k<this.coupons[j].shopIds.length; k++) {
                    /* Buscar shop y su advertiser para saber si ese shop es de este anunciante. */
                    final Shop shop = this.findShopById(this.coupons[j].shopIds[k]);
                    // An unresolved shop id makes this line throw NullPointerException, which
                    // aborts the whole count.
                    final long advertiserId = shop.advertiserId;
                    if (this.advertisers[i].advertiserId == advertiserId) {
                        ++advertiserCouponCount[i];
                        // Leaving the shop loop after the first owned shop keeps a coupon listed
                        // at two of the same advertiser's shops from counting twice.
                        break;
                    }
                }
            }
        }
        return advertiserCouponCount;
    }

    /**
     * Works like countCouponsPerAdvertiser but counts a coupon only if its categoryIds also
     * contain categoryid. The same shop-resolution requirement applies: each listed shop id must
     * exist in this.shops.
     */
    public final int[] countAdvertiserCouponsInCategory(long categoryid) {
        int[] advertiserCouponCount = new int[this.advertisers.length];
        for (int i = 0; i < this.advertisers.length; i++) {
            for (int j = 0; j < this.coupons.length; j++) {
                // The label lets the inner category loop end the whole shop loop once the coupon
                // is counted. A plain break would only leave the category loop.
                shopLoop:
                for (int k = 0; k < this.coupons[j].shopIds.length; k++) {
                    /* Buscar shop y su advertiser para saber si ese shop es de este anunciante. */
                    final Shop shop = this.findShopById(this.coupons[j].shopIds[k]);
                    final long advertiserId = shop.advertiserId;
                    // If the advertiser owns the shop but the coupon lacks the category, the scan
                    // goes on to the remaining shops and repeats the same category check, which
                    // yields the same result.
                    if (this.advertisers[i].advertiserId == advertiserId) {
                        /* Chequea si esta en categoria. */
                        for (int l = 0; l < this.coupons[j].categoryIds.length; l++) {
                            if (categoryid == this.coupons[j].categoryIds[l]) {
                                ++advertiserCouponCount[i];
                                // After this, the next coupon is examined, so each coupon adds at
                                // most 1 per advertiser.
                                break shopLoop;
                            }
                        }
                    }
                }
            }
        }
        return advertiserCouponCount;
    }

    /**
     * Counts the coupons whose status field equals exactly 1; any other status value is not
     * counted.
     */
    public final int countFeaturedCoupons() {
        int featuredCount = 0;
        for (int a = 0; a < this.coupons.length; a++) {
            // Every coupon must be non-null, because status is read directly.
            if (this.coupons[a].status == 1) {
                ++featuredCount;
            }
        }
        return featuredCount;
    }

    /**
     * Returns the position of the first coupon with the id. Used by removeCoupon to shrink the
     * array after the record has been deleted.
     */
    private int findCouponIndex(long couponId) {
        for (int i=0; i<this.coupons.length; i++) {
            if (this.coupons[i].offerId == couponId) {
                return i;
            }
        }
        // Unlike the find methods that return null, a miss here is a RuntimeException, which
        // propagates out of removeCoupon.
        throw new RuntimeException("Can't find coupon by ID: "+couponId);
    }
    
    /**
     * Puts every list back to an empty array, clears the used-coupon arrays and dates, and leaves
     * the record stores untouched. clearAll deletes the stores and then calls this.
     */
    public final void reset() {
        this.advertisers = new ImageEntry[0];
        this.categories = new LabeledItem[0];
        this.coupons = new Offer[0];
        this.shops = new Shop[0];
        this.usedCouponIds = new long[0];
        this.usedCouponCounts = new int[0];
        this.usedCouponDates = new long[0];
        this.lastUpdate = null;
        // A non-null placeholder keeps writeUTF in saveData from failing on a null server date.
        // lastUpdate, by contrast, is left null.
        this.serverLastUpdate = "0000-00-00 00:00:00";
    }
    
    /**
     * Ordena por insercion las categorias segun su orden.
     */
    public final void sortCategories() {
        // Empty and single-element lists are already sorted, so the loop below is skipped for
        // them.
        if (this.categories.length < 2)
            return;
        LabeledItem x;
        int j;
        // This is an insertion sort in place on this.categories by sortOrder, ascending. Indexes
        // held from earlier count methods no longer match once positions change.
        for (int i = 1; i < this.categories.length; i++) {
            x = this.categories[i];
            // The strict less-than keeps the sort stable. Example: orders [5, 3, 5'] become [3, 5,
            // 5'], and 5' never moves ahead of the first 5.
            for (j = i-1; j >= 0 && x.sortOrder < this.categories[j].sortOrder; j--) {
                this.categories[j+1] = this.categories[j];
            }
            // When the loop ends, j is one below the insertion point, or -1 when x is the smallest
            // so far, so j+1 is where x belongs.
            this.categories[j+1] = x;
        }
    }
    
    /**
     * Borra los RecordStores de datos y cupones y reinicia los listados.
     */
    public final void clearAll() {
        // Deletes DATA and COUPONS, ignoring stores that do not exist, and then resets memory.
        // USED_COUPONS stays in RMS, while reset empties the in-memory used-coupon arrays.
        try {
            try {
                RecordStore.deleteRecordStore("DATA");
            } catch (RecordStoreNotFoundException e) {/*donothing*/}
            try {
                RecordStore.deleteRecordStore("COUPONS");
            } catch (RecordStoreNotFoundException e) {/*donothing*/}
        } catch (RecordStoreException ex) {
            // Any other RecordStoreException, such as deleting a store that is still open, is
            // rethrown as an unchecked exception, and the in-memory lists are then not reset.
            throw new RuntimeException("Can't delete data record stores.");
        }
        // This runs only when both deletions succeeded or found nothing, so memory and storage end
        // up empty together.
        this.reset();
    }
}
