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
            recordStore = RecordStore.openRecordStore("SETTINGS", false);
            bais = new ByteArrayInputStream(recordStore.getRecord(1));
            dis = new DataInputStream(bais);
	    
            userId = dis.readLong();
            language = dis.readUTF();
            firstName = dis.readUTF();
            lastName = dis.readUTF();
            phone = dis.readUTF();
            soundEnabled = dis.readBoolean();
            vibrationEnabled = dis.readBoolean();
	    volume = dis.readInt();
	    textSize = dis.readInt();
        }
        catch (RecordStoreNotFoundException ex)
        {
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
                RecordStore.deleteRecordStore("SETTINGS");
            }
            catch (RecordStoreNotFoundException ex)
            {
            }

            recordStore = RecordStore.openRecordStore("SETTINGS", true);
            
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);
            
            dos.writeLong(userId);
            dos.writeUTF(language);
            dos.writeUTF(firstName);
            dos.writeUTF(lastName);
            dos.writeUTF(phone);
            dos.writeBoolean(soundEnabled);
            dos.writeBoolean(vibrationEnabled);
	    dos.writeInt(volume);
	    dos.writeInt(textSize);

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
    
    public final void resetDefaults()
    {
        userId = -1L;
        language = "NL";
        firstName = "";
        lastName = "";
        phone = "";
        soundEnabled = true;
        vibrationEnabled = true;
	volume = 0;
	textSize = 1;
    }
    
    
    public long userId;
    public String language;
    public String firstName;
    public String lastName;
    public String phone;
    public boolean soundEnabled;
    public boolean vibrationEnabled;
    public int volume, textSize;
}
