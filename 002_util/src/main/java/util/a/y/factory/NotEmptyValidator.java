/*
 * Accepts a tree node only when it has at least one child, and otherwise throws a DataException
 * bound to that node.
 */
package util.a.y.factory;

import java.util.Locale;
import java.util.SortedMap;

import util.messages.DataException;
import util.idp.session2.TreeNode;

public class NotEmptyValidator implements Validator{
    /**
     * Declaring the narrower DataException is legal only because it is a subtype of the
     * interface's CodedException.
     */
    @Override
    public void validate(TreeNode node)throws DataException{
        SortedMap children=node.getChildren();
        // A null child map is treated like an empty one, so either case throws.
        if(children==null||children.isEmpty()){
            throw new DataException(node,String.format(Locale.getDefault(),decodeString("").intern()));
        }
    }

    private static long key=-3800865352392123539L;
    // Decodes an obfuscated string constant; the first character is the seed.
    private static  String decodeString(String text){
        char[] chars=text!=null?text.toCharArray():null;
        char first=chars[0];
        char[] result=new char[chars.length-1];
        int i=1;
        while(i<chars.length){
            result[i-1]=(char)(int)(chars[i]^i*first^key);
            ++i;
        }
        return new String(result);
    }
}
