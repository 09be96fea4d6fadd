/*
 * Looks up values by int key in a chained hash table of sixteen buckets.
 */
package unnamed;

public class CharMap 
{
	private Entry[] buckets = new Entry[16];

	public Object get(final int key) 
	{
		final Entry[] table = buckets;
		// The sign bit is masked off so that negative keys still give a valid bucket index.
		for (Entry entry = table[(key & 0x7FFFFFFF) % table.length]; entry != null; entry = entry.next){
			if (entry.key == key)
				return entry.value;
		}
		
		return null;
	}
}
