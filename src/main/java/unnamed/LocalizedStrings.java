/*
 * Looks up a key's value in a two-column table that subclasses supply.
 */
package unnamed;

public abstract class LocalizedStrings extends LocaleStrings
{
	public abstract Object[][] getTable();

	public final Object lookup( String key )
	{
		if( key == null )
		{
			return null;
		}
		Object result = null;
		Object[][] table = getTable();
		for( int i = 0; i < table.length; i++ )
		{
			// Scanning continues after a match, so a duplicate key returns its last row's value;
			// no match returns null.
			if( key.equals( table[ i ][ 0 ] ) )
			{
				result = table[ i ][ 1 ];
			}
		}
		return result;
	}
}
