/*
 * Loads a resource through a `ResponseParser`. `load` forwards to `loadFrom` with a null stream.
 * `loadFrom` rejects a null context with a `CodedException` of code 103, runs `Checks.verify` on
 * the resource id, and then passes context, id and stream to the parser that the constructor
 * created. Four static int fields are advanced on every call by additions reduced with `% 128`.
 * Their parity picks between branches, and in these methods that choice decides little beyond
 * which constant is stored in a local or which field is updated next.
 */
package util.collect;

import android.content.Context;

import java.io.InputStream;

import util.crypto.codec.Checks;
import util.crypto.codec.ResponseParser;

public final class ResourceLoader {

   // Counters that only drive the scrambled branch selection below.
   private static int counter;
   private static char marker;
   private final String sourceName = null;
   /**
    * `phase`, `tokenState`, `seed` and `counter` are static, so every instance and every call
    * reads and advances the same values. Each later update stores a sum reduced with `% 128`.
    */
   private static int phase;
   private static int tokenState = 0;
   private static int seed;
   private static char[] versionChars;
   /**
    * The parser that produces every loaded result. It is assigned only in `initialize`, which the
    * constructor runs, so `loadFrom` finds it set on any constructed instance.
    */
   private ResponseParser delegate;

   static {
      phase = 1;
      counter = 0;
      seed = 1;
      marker = 2;
      versionChars = new char[] { 49, 46, 50, (char) 48 };
      int base = tokenState;
      int operand = -(-57);
      // Worked with the starting `tokenState` of 0 and `operand` 57, the masks reduce to ~57 =
      // -58, so `shifted` is 58. The next line computes ~58 + 116 = 57, which is `shifted` minus
      // one, so `phase` starts at 57.
      int shifted = base - (~(operand & ~0) & (operand | 0xffffffff));
      int mixed = (shifted ^ -1) + ((shifted & -1) << 1);
      phase = mixed % 128;
      if (mixed % 2 == 0) {
      }
   }

   /**
    * `initialize` has to run here, because `loadFrom` dereferences `delegate` without checking it.
    */
   public ResourceLoader() {
      super();
      this.initialize();
   }

   /**
    * Loads with no input stream by delegating to `loadFrom`. The result and any `CodedException`
    * come straight from that call, and the arithmetic around it only moves the shared state
    * fields.
    */
   public Object load(Context context, int resourceId) throws CodedException {
      int spare;
      int base;
      int operand;
      int left;
      int right;
      int mixed;
      spare = 2 % 2;
      base = tokenState;
      operand = -37;
      // (`base` & 37) + (`base` | 37) equals `base` + 37, so `phase` becomes (`tokenState` + 37) %
      // 128. The parity only chooses which constant ends up in `spare`.
      mixed = (base & -operand) + (base | -operand);
      phase = mixed % 128;
      switch (mixed % 2 == 0 ? 0 : 1) {
         case 0:
            spare = 2 >>> 2;
            break;
         default:
            spare = 2 % 2;
            break;
      }
      base = phase;
      spare = base ^ ~75;
      // The first group is `base` ^ 75 and the second adds back twice the common bits, so the sum
      // is `base` + 75.
      mixed = (base & ~75 | 0x4b & ~base) + ((base & 0x4b) << 1);
      tokenState = mixed % 128;
      if (mixed % 2 != 0) {
      }
      spare = 2 % 2;
      base = phase;
      spare = base ^ ~49;
      mixed = (base & 0x31) - ~(base | 0x31) - 1;
      tokenState = mixed % 128;
      switch (mixed % 2 != 0 ? 0 : 1) {
         case 0:
            spare = 2 << 5;
            break;
         default:
            spare = 2 % 2;
            break;
      }
      base = counter;
      operand = -81;
      right = -operand;
      // `seed` becomes (`counter` + 81) % 128. For example, `counter` 0 gives 81, which is odd, so
      // `selector` is 73 and the default case runs. `counter` 1 gives 82, which is even, and
      // selects 60.
      mixed = (base & -operand) + (base ^ right | base & right);
      seed = mixed % 128;
      int selector;
      if (mixed % 2 == 0) {
         base = phase;
         left = base & ~75 | 0x4b & ~base;
         spare = base ^ ~75;
         right = (base & 0x4b) << 1;
         mixed = (left & right) + (left | right);
         tokenState = mixed % 128;
         if (mixed % 2 != 0) {
         }
         spare = 2 % 2;
         base = tokenState;
         // ~-(-y) equals -y - 1 with y = 2(`base` & 93). The expression therefore collapses to
         // (`base` ^ 93) + y = `base` + 93, and `phase` is (`tokenState` + 93) % 128.
         mixed = (base & ~93 | 0x5d & ~base) - ~-(-((base & 0x5d) << 1)) - 1;
         phase = mixed % 128;
         if (mixed % 2 == 0) {
         }
         selector = 60;
         base = tokenState;
         operand = -(-83);
         right = ~(operand & ~0) & (operand | 0xffffffff);
         left = (base ^ -right) + ((base & -right) << 1);
         operand = -1;
         mixed = (left & operand) + (left | operand);
         phase = mixed % 128;
         switch (mixed % 2 == 0 ? 82 : 94) {
            case 94:
               spare = 2 % 2;
               break;
            default:
               left = 3 & 4;
               right = -(3 ^ 4 | 3 & 4);
               spare = (left & -right) + (left | -right);
               break;
         }
      } else {
         base = phase;
         spare = base ^ ~89;
         mixed = (base ^ 0x59) + ((base & 0x59) << 1);
         tokenState = mixed % 128;
         switch (mixed % 2 != 0 ? 92 : 51) {
            case 51:
               spare = 2 % 2;
               break;
            default:
               spare = 5 >>> 3;
               break;
         }
         selector = 73;
         base = tokenState;
         // 2(`base` | 69) - (`base` ^ 69) equals `base` + 69, which is the same add-by-parts form
         // used throughout.
         mixed = ((base ^ 0x45 | base & 0x45) << 1) - (base ^ 0x45);
         phase = mixed % 128;
         if (mixed % 2 == 0) {
         }
         spare = 2 % 2;
      }

      Object result;
      // Both cases pass a null stream to `loadFrom` and then advance different state fields
      // afterwards.
      switch (selector) {
         case 60:
            result = this.loadFrom(context, resourceId, null);
            try {
               ((ResourceLoader) null).baseHashCode();
            } catch (Throwable error) {
               throw error;
            }
            base = tokenState;
            operand = -1;
            left = -operand;
            spare = base ^ ~left;
            right = -operand;
            // (`base` & 1) + (`base` | 1) is `base` + 1, so `phase` steps by one from `tokenState`
            // here.
            mixed = (base & left) + (base ^ right | base & right);
            phase = mixed % 128;
            switch (mixed % 2 == 0 ? 35 : 16) {
               case 16:
                  spare = 2 % 2;
                  break;
               default:
                  spare = 5 >>> 4;
                  break;
            }
            break;
         default:
            result = this.loadFrom(context, resourceId, null);
            base = phase;
            operand = -39;
            left = (base | -operand) << 1;
            right = base ^ -operand;
            mixed = (left ^ -right) + ((left & -right) << 1);
            tokenState = mixed % 128;
            if (mixed % 2 != 0) {
            }
            spare = 2 % 2;
            break;
      }

      // `counter` = (`seed` + 91) % 128. The next call derives its `seed` from this value, which
      // chains successive calls together.
      mixed = seed + 91;
      counter = mixed % 128;
      if (mixed % 2 != 0) {
         base = tokenState;
         operand = -11;
         left = -operand;
         spare = base ^ ~left;
         right = -operand;
         mixed = (base & left) + (base ^ right | base & right);
         phase = mixed % 128;
         if (mixed % 2 == 0) {
         }
         spare = 2 % 2;
         base = phase;
         operand = -(-57);
         right = operand & ~-1 | ~0 & ~operand;
         left = ((base | -right) << 1) - (base ^ -right);
         mixed = ((left | -1) << 1) - (left ^ -1);
         tokenState = mixed % 128;
         if (mixed % 2 != 0) {
         }
         spare = 2 % 2;
      } else {
         base = phase;
         spare = base ^ ~13;
         mixed = (base & 0xd) - ~-(-(base | 0xd)) - 1;
         tokenState = mixed % 128;
         if (mixed % 2 != 0) {
         }
         spare = 2 % 2;
      }
      base = tokenState;
      operand = -21;
      mixed = (base & -operand) + (base | -operand);
      phase = mixed % 128;
      if (mixed % 2 == 0) {
      }
      // `result` is the object `loadFrom` returned, unchanged.
      return result;
   }

   /**
    * Requires a non-null context, or throws `CodedException` with code 103 and a null second
    * argument. Only after that check does it run `Checks.verify` on `resourceId` and ask
    * `delegate` to parse. The stream is passed through as given, and `load` always supplies null.
    */
   public Object loadFrom(Context context, int resourceId, InputStream stream) throws CodedException {
      int spare;
      int base;
      int operand;
      int left;
      int right;
      int first;
      int second;
      int mixed;
      spare = 2 % 2;
      base = tokenState;
      operand = -73;
      mixed = (base ^ -operand) + ((base & -operand) << 1);
      phase = mixed % 128;
      if (mixed % 2 == 0) {
      }
      spare = 2 % 2;
      base = phase;
      left = base ^ 0x2b;
      spare = base ^ ~43;
      right = -((base & 0x2b) << 1);
      // `left` is `base` ^ 43 and -`right` is twice the shared bits. The add-by-parts pattern sums
      // them to `base` + 43.
      mixed = (left ^ -right) + ((left & -right) << 1);
      tokenState = mixed % 128;
      switch (mixed % 2 != 0 ? 57 : 99) {
         case 57:
            spare = 5 / 2;
            break;
         default:
            spare = 2 % 2;
            break;
      }

      base = tokenState;
      spare = base ^ ~85;
      left = base & 0x55;
      right = -(base ^ 0x55 | base & 0x55);
      mixed = (left & -right) + (left | -right);
      phase = mixed % 128;
      if (mixed % 2 == 0) {
      }
      spare = 2 % 2;
      base = tokenState;
      operand = -55;
      left = -operand;
      first = ~(base & left) & (base | left);
      right = -operand;
      spare = base ^ ~right;
      second = -((base & right) << 1);
      mixed = (first & -second) + (first | -second);
      phase = mixed % 128;
      if (mixed % 2 == 0) {
      }
      base = counter;
      operand = -109;
      left = (base | -operand) << 1;
      right = -operand;
      first = ~(base & right) & (base | right);
      // `left` is 2(`base` | 109) and `first` is `base` ^ 109, so the sum is their difference,
      // `base` + 109. That makes `seed` equal to (`counter` + 109) % 128. An even value leads
      // toward `checkMode` 1 and an odd value to `checkMode` 0.
      mixed = (left ^ -first) + ((left & -first) << 1);
      seed = mixed % 128;
      int checkMode;
      if (mixed % 2 == 0) {
         mixed = tokenState + 11;
         phase = mixed % 128;
         if (mixed % 2 == 0) {
         }
         spare = 2 % 2;
         base = phase;
         left = (base ^ 0x19 | base & 0x19) << 1;
         right = base & ~25 | 0x19 & ~base;
         mixed = (left & -right) + (left | -right);
         tokenState = mixed % 128;
         // Both arms assign 1, so the parity of this inner value has no effect on `checkMode`.
         switch (mixed % 2 != 0 ? 0 : 1) {
            case 1:
               checkMode = 1;
               break;
            default:
               checkMode = 1;
               break;
         }
         base = tokenState;
         operand = -41;
         left = base & -operand;
         right = -operand;
         first = -(base ^ right | base & right);
         mixed = (left & -first) + (left | -first);
         phase = mixed % 128;
         if (mixed % 2 == 0) {
         }
         spare = 2 % 2;
      } else {
         base = phase;
         operand = -47;
         mixed = ((base | -operand) << 1) - (base ^ -operand);
         tokenState = mixed % 128;
         switch (mixed % 2 != 0 ? 0 : 46) {
            case 0:
               spare = 2 / 4;
               break;
            default:
               spare = 2 % 2;
               break;
         }
         checkMode = 0;
         base = tokenState;
         operand = -19;
         left = -operand;
         spare = base ^ ~left;
         first = base & left;
         right = -operand;
         second = -(base ^ right | base & right);
         mixed = (first ^ -second) + ((first & -second) << 1);
         phase = mixed % 128;
         if (mixed % 2 == 0) {
         }
         spare = 2 % 2;
      }

      // Either mode gives the same verdict on `context`. A non-null context leaves through `break
      // contextCheck` and skips the throw. A null context ends in an unlabeled `break`, which
      // exits only `switch (checkMode)` and lands on the throw.
      contextCheck: {
         switch (checkMode) {
            case 1:
               nullCheck: {
                  try {
                     ((ResourceLoader) null).baseHashCode();
                     if (context != null) {
                        break nullCheck;
                     }
                  } catch (Throwable error) {
                     throw error;
                  }
                  base = tokenState;
                  left = base ^ 5;
                  spare = base ^ ~5;
                  right = (base & 5) << 1;
                  mixed = ((left | right) << 1) - (left ^ right);
                  phase = mixed % 128;
                  switch (mixed % 2 == 0 ? 30 : 21) {
                     case 21:
                        spare = 2 % 2;
                        break;
                     default:
                        operand = -2;
                        spare = (2 & operand) + (2 | operand);
                        break;
                  }
                  // This unlabeled `break` leaves `switch (checkMode)`, not just the `nullCheck`
                  // block, so control falls through to the throw.
                  break;
               }
               base = phase;
               left = base & ~75 | 0x4b & ~base;
               spare = base ^ ~75;
               right = -((base & 0x4b) << 1);
               mixed = (left ^ -right) + ((left & -right) << 1);
               tokenState = mixed % 128;
               switch (mixed % 2 != 0 ? 1 : 0) {
                  case 0:
                     spare = 2 % 2;
                     break;
                  default:
                     spare = 2 * 4;
                     break;
               }
               break contextCheck;
            default:
               if (context == null) {
                  base = tokenState;
                  operand = -37;
                  left = -operand;
                  spare = base ^ ~left;
                  first = base & left;
                  right = -operand;
                  second = base ^ right | base & right;
                  mixed = (first ^ second) + ((first & second) << 1);
                  phase = mixed % 128;
                  switch (mixed % 2 == 0 ? 77 : 86) {
                     case 77:
                        left = 4 - ~-(5 & ~-1 | ~0 & ~5) - 1;
                        spare = (left ^ -1) + ((left & -1) << 1);
                        break;
                     default:
                        spare = 2 % 2;
                        break;
                  }
                  break;
               }
               base = phase;
               spare = base ^ ~87;
               left = base & 0x57;
               right = base ^ 0x57 | base & 0x57;
               mixed = ((left | right) << 1) - (left ^ right);
               tokenState = mixed % 128;
               switch (mixed % 2 != 0 ? 1 : 0) {
                  case 1:
                     spare = 3 - 5;
                     break;
                  default:
                     spare = 2 % 2;
                     break;
               }
               break contextCheck;
         }
         // Reached in either mode only when `context` is null.
         throw new CodedException(103, null);
      }

      // The context check comes first, so a call with a null context and a bad id reports code 103
      // rather than whatever `verify` would raise.
      Checks.verify(resourceId);
      // `context`, `resourceId` and `stream` reach the parser unchanged, and its return value
      // becomes this method's result.
      Object result = delegate.parse(context, resourceId, stream);
      base = phase;
      spare = base ^ ~57;
      mixed = (~(base & 0x39) & (base | 0x39)) - ~-(-((base & 0x39) << 1)) - 1;
      tokenState = mixed % 128;
      switch (mixed % 2 != 0 ? 0 : 1) {
         case 1:
            spare = 2 % 2;
            break;
         default:
            spare = 2 >> 2;
            break;
      }

      base = seed;
      operand = -11;
      // Since ~-x equals x - 1, this is 2(`base` | 11) - (`base` ^ 11), which is `base` + 11. So
      // `counter` becomes (`seed` + 11) % 128.
      mixed = ((base | -operand) << 1) - ~-(base ^ -operand) - 1;
      counter = mixed % 128;
      if (mixed % 2 != 0) {
         base = tokenState;
         operand = -69;
         mixed = ((base | -operand) << 1) - (base ^ -operand);
         phase = mixed % 128;
         if (mixed % 2 == 0) {
         }
         spare = 2 % 2;
         base = tokenState;
         spare = base ^ ~45;
         mixed = (base & ~45 | 0x2d & ~base) - ~-(-((base & 0x2d) << 1)) - 1;
         phase = mixed % 128;
         if (mixed % 2 == 0) {
         }
         spare = 2 % 2;
      } else {
         base = phase;
         // The same identity reduces this to `base` + 103, giving `tokenState` = (`phase` + 103) %
         // 128.
         mixed = ((base | 0x67) << 1) - ~-(base ^ 0x67) - 1;
         tokenState = mixed % 128;
         switch (mixed % 2 != 0 ? 0 : 1) {
            case 1:
               spare = 2 % 2;
               break;
            default:
               spare = 5 * 5;
               break;
         }
      }

      base = tokenState;
      operand = -85;
      left = base ^ -operand;
      right = -((base & -operand) << 1);
      mixed = ((left | -right) << 1) - (left ^ -right);
      phase = mixed % 128;
      switch (mixed % 2 == 0 ? 1 : 0) {
         case 0:
            return result;
         default:
            try {
               spare = ((Object[]) null).length;
               return result;
            } catch (Throwable error) {
               throw error;
            }
      }
   }

   /**
    * Creates the parser used by `loadFrom`. The surrounding arithmetic only shifts the shared
    * static fields. A second call would replace `delegate` with a fresh `ResponseParser`.
    */
   private void initialize() {
      int spare;
      int base;
      int operand;
      int left;
      int right;
      int first;
      int mixed;
      spare = 2 % 2;
      base = phase;
      operand = -45;
      left = -operand;
      right = -operand;
      spare = base ^ ~right;
      mixed = (~(base & left) & (base | left)) + ((base & right) << 1);
      tokenState = mixed % 128;
      if (mixed % 2 != 0) {
      }
      spare = 2 % 2;
      base = tokenState;
      first = ~(base & 0x69) & (base | 0x69);
      spare = base ^ ~105;
      right = -((base & 0x69) << 1);
      mixed = (first & -right) + (first | -right);
      phase = mixed % 128;
      switch (mixed % 2 == 0 ? 3 : 58) {
         case 58:
            spare = 2 % 2;
            break;
         default:
            spare = 4 % 2;
            break;
      }
      spare = 2 % 2;
      delegate = new ResponseParser();
      base = phase;
      mixed = ((base | 0x2f) << 1) - ~-(base & ~47 | 0x2f & ~base) - 1;
      tokenState = mixed % 128;
      switch (mixed % 2 != 0 ? 1 : 0) {
         case 0:
            spare = 2 % 2;
            break;
         default:
            spare = 3 / 4;
            break;
      }

      base = counter;
      // `operand` works out to -~113 = 114. The next line's (x ^ -1) + ((x & -1) << 1) pattern is
      // x - 1, so `seed` = (`counter` + 113) % 128.
      operand = -~-(-113);
      left = (base ^ operand) + ((base & operand) << 1);
      mixed = (left ^ -1) + ((left & -1) << 1);
      seed = mixed % 128;
      if (mixed % 2 == 0) {
         base = phase;
         operand = ~-(-9);
         mixed = ((base | -operand) << 1) - (base ^ -operand) - ~-1 - 1;
         tokenState = mixed % 128;
         if (mixed % 2 != 0) {
         }
         spare = 2 % 2;
         base = phase;
         operand = -(-93);
         right = -(~(operand & ~0) & (operand | 0xffffffff));
         left = (base & right) + (base | right);
         operand = -1;
         mixed = ((left | operand) << 1) - (left ^ operand);
         tokenState = mixed % 128;
         if (mixed % 2 != 0) {
         }
         spare = 2 % 2;
      } else {
         base = phase;
         left = base & 0x1d;
         right = -(base | 0x1d);
         mixed = (left & -right) + (left | -right);
         tokenState = mixed % 128;
         if (mixed % 2 != 0) {
         }
         spare = 2 % 2;
      }

      // -~3 is +4 and ~-1 is 0, so the expression is `phase` + 3, and `tokenState` ends as
      // (`phase` + 3) % 128.
      mixed = phase - ~3 - ~-1 - 1;
      tokenState = mixed % 128;
      if (mixed % 2 != 0) {
      }
   }

   /**
    * The class is final and does not override `hashCode`, so this returns the identity-based
    * `Object.hashCode` value.
    */
   private int baseHashCode() {
      return super.hashCode();
   }
}
