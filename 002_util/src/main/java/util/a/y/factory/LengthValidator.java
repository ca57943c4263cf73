/*
 * Rejects a tree node whose name is shorter than a minimum or longer than a maximum length,
 * throwing a DataException that carries the node and a formatted message. Both bounds are fixed at
 * construction. Each bound is checked only when it is zero or more, so a negative bound turns that
 * side off.
 */
package util.a.y.factory;

import java.util.Locale;

import util.core.data.cipher.CharPairCipher;
import util.cache.check.CodedException;
import util.messages.DataException;
import util.idp.session2.TreeNode;

public class LengthValidator implements Validator{
    private final int minLength;
    private final int maxLength;
    /**
     * A min greater than max is refused, so min 3 with max -1 throws here. This means the upper
     * check cannot be switched off while a non-negative lower bound is kept, whereas min -1 with
     * max 10 is accepted.
     */
    public LengthValidator(int min,int max){
        if(min>max){
            throw new IllegalArgumentException(decodeString("").intern());
        }
        this.minLength=min;
        this.maxLength=max;
    }
    @Override
    public void validate(TreeNode node)throws CodedException{
        // A negative minimum skips this check, so with min -1 even an empty name passes this side.
        if(minLength>=0){
            if(node.getName().length()<minLength){
                throw new DataException(node, String.format(Locale.getDefault(),decodeString("").intern(),node.getName(),minLength));
            }
        }
        // Both bounds are inclusive: with max 8, a name of 8 characters passes and one of 9
        // throws.
        if(maxLength>=0){
            if(node.getName().length()>maxLength){
                throw new DataException(node,String.format(Locale.getDefault(),decodeString("").intern(),node.getName(),maxLength));
            }
        }
    }

    private static char keyA='\u690a';
    private static char keyB='\uf939';
    private static char keyC='\uc922';
    private static char keyD='\ub281';
    // Decodes an obfuscated string constant two characters at a time; the first decoded character is the length.
    private static  String decodeString(String text){
        char[] source=text!=null?text.toCharArray():null;
        char[] result=new char[source.length];
        char[] pair=new char[2];
        for(int i=0;i<source.length;i+=2){
            pair[0]=source[i];
            pair[1]=source[i+1];
            CharPairCipher.transformPair(pair,keyA,keyB,keyC,keyD);
            result[i]=pair[0];
            result[i+1]=pair[1];
        }
        char high=result[0];
        return new String(result,1,high);
    }
}
