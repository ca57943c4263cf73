/*
 * Compiles a regular expression once at construction and checks each tree node's name against it.
 * When the name does not match, it throws a DataException that carries the pattern text. A null
 * regex or a null node is refused with IllegalArgumentException before any matching is done.
 */
package util.a.y.factory;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import util.messages.DataException;
import util.idp.session2.TreeNode;

public class PatternValidator implements Validator{
    private final Pattern pattern;
    /**
     * Pattern.compile throws PatternSyntaxException for a malformed expression, so a bad regex
     * fails when the validator is built rather than at validation time.
     */
    public PatternValidator(String regex){
        if(regex==null){
            throw new IllegalArgumentException(decodeString(null,null,"",127).intern());
        }
        this.pattern=Pattern.compile(regex);
    }
    @Override
    public void validate(TreeNode node)throws DataException{
        // This explicit check makes a null node fail with IllegalArgumentException instead of the
        // NullPointerException that getName would raise.
        if(node==null){
            throw new IllegalArgumentException(decodeString(null,null,"",127).intern());
        }
        Matcher matcher=pattern.matcher(node.getName());
        // matches() requires the entire name to fit: with [a-z]+ the name abc passes but abc1
        // throws, although find() would accept abc1.
        if(!matcher.matches()){
            // The message is formatted with the source text of the compiled pattern, read back
            // through the matcher.
            throw new DataException(node,String.format(Locale.getDefault(),decodeString(null,null,"",127).intern(),matcher.pattern().pattern()));
        }
    }

    private static char[] charTable=new char[]{};
    private static int xorKey=146;
    private static boolean useForward=true;
    private static boolean useReverse=true;
    // Decodes an obfuscated string constant through the character table.
    private static  String decodeString(String text,int[] codes,String charsetName,int offset){
        byte[] bytes=null;
        char[] chars=null;
        try{
            bytes=(charsetName==null)?null:charsetName.getBytes("");
            chars=(text==null)?null:text.toCharArray();
        }catch(Throwable t){
            throw sneakyThrow(t);
        }
        int length;
        if(useReverse){
            length=bytes.length;
            char[] result=new char[length];
            for(int i=0;i<length;++i){
                result[i]=(char)(charTable[bytes[length-1-i]+offset]-xorKey);
            }
            return new String(result);
        }

        if(useForward){
            length=chars.length;
            char[] foundResult=new char[length];
            for(int i=0;i<length;++i){
                foundResult[i]=(char)(charTable[chars[length-1-i]-offset]-xorKey);
            }
            return new String(foundResult);
        }
        length=codes.length;
        char[] outChars=new char[length];
        int i=0;
        while(i<length){
            outChars[i]=(char)(charTable[codes[length-1-i]-offset]-xorKey);
            ++i;
        }
        return new String(outChars);
    }

    // Rethrows any throwable unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown)throws T{
        throw (T)thrown;
    }
}
