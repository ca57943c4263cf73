/*
 * Checks that a tree node's type byte lies in an inclusive range fixed at construction, and
 * otherwise throws a DataException carrying the node and both bounds. Unlike the length check, the
 * bounds are neither validated nor disabled by negative values, so every node is compared against
 * both of them.
 */
package util.a.y.factory;

import java.util.Locale;

import util.cache.check.CodedException;
import util.messages.DataException;
import util.idp.session2.TreeNode;

public class RangeValidator implements Validator{
    private final int minValue;
    private final int maxValue;
    /**
     * Bounds are not ordered here: if minimum exceeds maximum, no type satisfies both sides and
     * every node fails.
     */
    public RangeValidator(int minimum,int maximum){
        this.minValue=minimum;
        this.maxValue=maximum;
    }
    @Override
    public void validate(TreeNode node)throws CodedException{
        // The type is a signed byte, so only -128 to 127 can occur, and a maximum of 127 or more
        // means the upper side never fails.
        byte code=node.getType();
        // With range 0 to 10, types 0 and 10 pass while -1 and 11 throw.
        if(code<minValue||maxValue<code){
            throw new DataException(node,String.format(Locale.getDefault(),decodeString((byte)0,-56,(short)-109,1877611816,58151437).intern(),minValue,maxValue));
        }
    }

    private static int keyOffset=-1877611816;
    private static int xorKey=92;
    private static int charOffset=-58151364;
    private static byte[] byteTable=new byte[]{};
    private static short[] shortTable;
    // Decodes an obfuscated string constant from the byte (or short) table.
    private static  String decodeString(byte seedByte,int index,short step,int base,int count){
        byte seed=seedByte;
        int position=index;
        short stride=step;
        int start=base;
        int length=count;
        StringBuilder builder=new StringBuilder();
        boolean terminated=false;
        int len=position+xorKey;
        if(len==-1){
            terminated=true;
            if(byteTable!=null){
                len=((byte)(byteTable[start+keyOffset]+xorKey));
            }
            else {
                len=((short)(shortTable[start+keyOffset]+xorKey));
            }
        }
        if(len>0){
            int offset=2;
            int mark=start+len-offset+keyOffset;
            if(terminated){
                mark+=1;
            }
            int idx=mark;
            byte n=seed;
            char unit=(char)(length+charOffset);
            builder.append(unit);
            for(int j=1;j<len;++j){
                if(byteTable!=null){
                    unit+=((byte)(byteTable[idx--]+stride))^n;
                }
                else {
                    unit+=((short)(shortTable[idx--]+stride))^n;
                }
                builder.append(unit);
            }
        }
        return builder.toString();
    }
}
