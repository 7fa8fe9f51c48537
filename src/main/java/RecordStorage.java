/*
 * Stores small values in a MIDP record store under integer keys used directly as record IDs. Ints
 * and longs are saved as decimal text and parsed back, booleans as one byte, so a key must be read
 * with the type it was written with. Writing past the last record first pads the store with
 * one-byte records so the target ID exists.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class RecordStorage {

	public String name = "default";
	private RecordStore store = null;

	public RecordStorage (String name) throws RecordStoreException {
		if (name != null && name.length() > 0)
			this.name = name;
		// Opens the store, creating it if missing; a null or empty name keeps "default".
		store = RecordStore.openRecordStore( this.name, true );
	}

	public void open () throws RecordStoreException {
    	store = RecordStore.openRecordStore( name, true );
	}

	public void close () {
		try {
			store.closeRecordStore();
		} catch (RecordStoreException ex) {
		}
	}

	private void writeRecord (int idx, final byte[] buffer) throws RecordStoreException {
		// Example: next ID 3 and idx 5 adds records 3, 4 and 5, then overwrites record 5.
		if (idx >= store.getNextRecordID()) ensureRecords( idx );
     	store.setRecord( idx, buffer, 0, buffer.length );
   	}

	public void writeByte (int key, final byte value) throws RecordStoreException {
		// Every failure is caught here, so writeByte and writeBoolean never throw despite their
		// signatures.
		try
		{
      		final byte buffer[] = new byte[1];
      		buffer[0] = value;
      		writeRecord( key, buffer );
		}
		catch(Exception ex) {}
	}

    public void writeInt (int key, final int value) throws RecordStoreException {
		writeString( key, Integer.toString( value ) );
	}

    public void writeLong (int key, final long value) throws RecordStoreException {
		writeString( key, Long.toString( value ) );
	}

    public void writeString (int key, final String value) throws RecordStoreException {
		writeRecord( key, value.getBytes() );
	}

    public void writeBoolean (int key, final boolean b) throws RecordStoreException {
		writeByte( key, (b) ? (byte) 1 : (byte) 0 );
	}

	private byte[] readBytes (int idx) throws RecordStoreException {
     	return store.getRecord( idx );
   	}

  	public String readString (int key) throws RecordStoreException {
		return new String( readBytes( key ) );
	}

  	public int readInt (int key) throws RecordStoreException {
		// Throws NumberFormatException when the record is not decimal text, e.g. one written by
		// writeBoolean.
		return Integer.parseInt( readString( key ) );
	}

  	public long readLong (int key) throws RecordStoreException {
		return Long.parseLong( readString( key ) );
	}

    public boolean readBoolean(int key) throws RecordStoreException {
		final byte[] buffer = readBytes( key );
		// Only a stored byte of 1 reads as true.
		return buffer[0] == 1;
	}

	// adds empty records until the given record id exists
	private void ensureRecords (int numRecords) throws RecordStoreException {
   		byte buffer[] = new byte[1];
    	// id counts up from the next free ID to numRecords inclusive, adding one record per step.
    	for(int id = store.getNextRecordID(); numRecords >= (id++);)
    		store.addRecord( buffer, 0, buffer.length );
	}
}
