/*
 * Holds four lists of name/value rules (requires, excludes, includes, forbids) and an integer
 * flags value, and can only be created through the nested Builder. Callers set a mode, register
 * each list under its type code with addRules, and then call build, which passes a copy of each
 * registered list to the private constructor.
 */
package util.collect;

/*================================================================
:     Encapsulates rules for evaluation of names and values
:=================================================================*/
public class FilterSpec
{
	/**
	 * Takes the Builder's mode unchanged, and is 0 if setMode was never called.
	 */
	public final int flags;
    public final ObjectBuffer<NameValuePair> includes;
    public final ObjectBuffer<NameValuePair> excludes;	
    public final ObjectBuffer<NameValuePair> requires;
    public final ObjectBuffer<NameValuePair> forbids;	

/*----------------------------------------------------------------
:     Constructor: private, called from builders
:-----------------------------------------------------------------*/
	private FilterSpec( int flags,
    		       ObjectBuffer<NameValuePair> requires, ObjectBuffer<NameValuePair> excludes, 
    		       ObjectBuffer<NameValuePair> includes, ObjectBuffer<NameValuePair> forbids )
	{
		this.flags = flags;
		this.includes = includes;
		this.excludes = excludes;
		this.requires = requires;
		this.forbids = forbids;
	}
	
/*================================================================
:     Builder Implementation
:=================================================================*/
	public static class Builder
	{
		private final String tag = null;
		private ObjectBuffer<NameValuePair> includes, excludes, forbids, requires;
		private int mode;
				
		public Builder setMode( int mode ){ this.mode = mode; return this; }
		
		public FilterSpec build()
		{
	    	// A list that was never registered stays null in the spec instead of becoming an empty
	    	// list.
	    	final ObjectBuffer<NameValuePair> reqs = requires != null ? requires.copy() : null;
    	    final ObjectBuffer<NameValuePair> excls = excludes != null ? excludes.copy() : null;
        	final ObjectBuffer<NameValuePair> incls = includes != null ? includes.copy() : null;
	        final ObjectBuffer<NameValuePair> forbs = forbids != null ? forbids.copy() : null;
	        
	        // The arguments follow the constructor's parameter order (requires, excludes,
	        // includes, forbids), which differs from the order the fields are declared in, so
	        // reordering them here would store lists in the wrong fields.
	        return new FilterSpec( mode, reqs, excls, incls, forbs  );
		}
		
		public Builder addRules(int type, ObjectBuffer<NameValuePair> rules) throws CodedException
		{
			// Unknown type codes are rejected with code 119 before the switch runs, so the switch
			// needs no default branch.
			if ( !isValid( type ) ) throw new CodedException( 119, null );
			
			// Calling this again with the same type replaces the earlier list, and the builder
			// keeps the reference it was given until build copies it.
			switch (type)
			{
				case 65536:
				requires = rules;
				break;
				
				case 131072:
				excludes = rules;
				break;
				
				case 262144:
				includes = rules;
				break;
				
				case 524288:
				forbids = rules;
				break;
				
			}

			return this;			
		}
		
	    // Only the four rule type codes handled by addRules are accepted
	    private boolean isValid( int type )
	    {
	    	boolean result = true;
	    	switch (type)
	    	{
	    		case 65536:
	    		case 131072:
	    		case 262144:
	    		
	    		case 524288:
	    		
	    		break;
	    		
    			default:
    			
    			result = false;
	    	}
	    	
	    	return result;
	    }
		
	}
}
