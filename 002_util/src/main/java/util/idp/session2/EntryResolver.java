package util.idp.session2;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import util.cache.check.CodedException;
import util.cache.check.RecordIndex;
import util.emv.qr.EmvComponents;
import util.messages.FormattedException2;
import util.field.schema.EmvTag;
import util.field.schema.FieldRegistry;

public class EntryResolver {
	private final EmvComponents source;
	
	public EntryResolver(EmvComponents source) {
		this.source = source;
	}

	/**
	 * Resolves the given data elements into top-level entries
	 * @param bufferEntries The data elements to resolve
	 * @return Map of top-level data entries resolved
	 * @throws util.cache.check.CodedException Thrown if an unrecognized data element is encountered
	 */
	public SortedMap<Integer, TreeNode> resolve(SortedMap<Integer, String> bufferEntries) throws CodedException {

		final List<EmvTag> fields;
		{fields = FieldRegistry.buildFields(source);
		}
		
		return buildEntries(bufferEntries, null, fields);
	}

	/**
	 * Builds a map of resolved TreeNode objects converted from the input map of buffered entries based
	 * on the definition of their children as specified in the given fields
	 * @param bufferEntries Map of buffered entries to resolve
	 * @param parent The parent element of the bufferEntries if any.
	 * @param fields List of parent or top-level fields to base the search
	 * @return Map of newly resolved entries as TreeNode elements
	 * @throws CodedException Thrown if an unrecognized data element id is encountered
	 */
	private SortedMap<Integer, TreeNode> buildEntries(
			SortedMap<Integer, String> bufferEntries, TreeNode parent, List<EmvTag> fields) 
					throws CodedException {
		
		SortedMap<Integer, TreeNode> leaves = new TreeMap<>();
		RecordIndex index = source.newConfigHolder();

		for (Integer bufferEntryTag : bufferEntries.keySet()) {
			// One index is reused for every entry, so it must be reset before each parse to drop
			// the previous entry's state.
			index.reset();
			
			// Tag keys are narrowed with byteValue, so a tag above 127 becomes negative and tags
			// differing only above the low byte share a type.
			TreeNode leaf = new TreeNode(bufferEntryTag.byteValue(), parent, bufferEntries.get(bufferEntryTag));			
			final EmvTag field;
			{field = fields.get(bufferEntryTag);
			}

			if (field == null) {
				if (parent == null) {
					throw new FormattedException2(bufferEntryTag.intValue());
				}
				throw new FormattedException2(bufferEntryTag.intValue(), parent.getType());
			}

			// Nested values are resolved against the field's sub-tags
			if (field.getSubTags() != null && index.parse(bufferEntries.get(bufferEntryTag)).booleanValue()) {
				// Recursion uses the leaf as parent, so an unknown child tag reports both its own
				// tag and the enclosing type.
				leaf.setChildren(buildEntries(index.getEntries(), leaf, field.getSubTags()));
			}

			// An entry whose value does not parse is still kept, only without children.
			leaves.put(bufferEntryTag, leaf);
		}

		return leaves;
	}
}
