/*
 * Holds the user's preferences in public fields and stores them as a single record in an RMS
 * record store named "SETTINGS". save writes the fields in a fixed order into a freshly created
 * store, and load reads them back in that same order. Adding or reordering a field therefore means
 * changing both methods together. The constructor applies the defaults, so a load that finds no
 * store leaves the default values in place.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Represents the settings of the user
 */
public final class Settings
{
    public Settings()
    {
        resetDefaults();
    }
    
    public final void load() throws RecordStoreException, IOException
    {
        RecordStore recordStore = null;
        ByteArrayInputStream bais = null;
        DataInputStream dis = null;

        try
        {
            // false means the store is not created here. When it is missing, the exception is
            // caught below and the current field values are kept.
            recordStore = RecordStore.openRecordStore("SETTINGS", false);
            // Record ID 1 is the single record that save adds to a newly created store.
            bais = new ByteArrayInputStream(recordStore.getRecord(1));
            dis = new DataInputStream(bais);
	    
            // The read order must match save exactly. A shorter record raises EOFException to the
            // caller, and any fields read before that point have already been overwritten.
            userId = dis.readLong();
            language = dis.readUTF();
            postcode = dis.readUTF();
            city = dis.readUTF();
            phone = dis.readUTF();
            smsAlerts = dis.readBoolean();
            confirmUse = dis.readBoolean();
	    menuView = dis.readInt();
	    connectionMode = dis.readInt();
        }
        catch (RecordStoreNotFoundException ex)
        {
            // Other RecordStoreExceptions and IOExceptions propagate after the streams and store
            // are closed.
            System.out.println("Settings record store doesn't exist.");
        }
        finally
        {
            if (dis != null)
                dis.close();
            if (bais != null)
                bais.close();
            if (recordStore != null)
                recordStore.closeRecordStore();
        }
    }
    
    
    public final void save() throws RecordStoreException, IOException
    {
        RecordStore recordStore = null;
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;

        try
        {
            try
            {
                // Deleting first leaves the new store with one record, at ID 1, which load depends
                // on. A missing store on first save is ignored.
                RecordStore.deleteRecordStore("SETTINGS");
            }
            catch (RecordStoreNotFoundException ex)
            {
            }

            recordStore = RecordStore.openRecordStore("SETTINGS", true);
            
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);
            
            dos.writeLong(userId);
            // writeUTF throws NullPointerException for a null string, so language, postcode, city
            // and phone must be non-null when saving.
            dos.writeUTF(language);
            dos.writeUTF(postcode);
            dos.writeUTF(city);
            dos.writeUTF(phone);
            dos.writeBoolean(smsAlerts);
            dos.writeBoolean(confirmUse);
	    dos.writeInt(menuView);
	    dos.writeInt(connectionMode);

            byte[] data = baos.toByteArray();
            recordStore.addRecord(data, 0, data.length);
        }
        finally
        {
            if (recordStore != null)
                recordStore.closeRecordStore();
            if (dos != null)
                dos.close();
            if (baos != null)
                baos.close();
        }
    }
    
    /**
     * Used by the constructor; it can also be called again to discard edited values before a save.
     */
    public final void resetDefaults()
    {
        userId = -1L;
        language = "NL";
        postcode = "";
        city = "";
        phone = "";
        smsAlerts = true;
        confirmUse = true;
	menuView = 0;
	connectionMode = 1;
    }
    
    
    public long userId;
    public String language;
    public String postcode;
    public String city;
    public String phone;
    public boolean smsAlerts;
    public boolean confirmUse;
    public int menuView, connectionMode;
}
