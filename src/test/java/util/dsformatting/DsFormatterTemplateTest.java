package util.dsformatting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.welrotec.idp.mobile.otp.dsformatting.DsFormattingResultCode;
import com.welrotec.idp.mobile.otp.dsformatting.InvalidDigitChecksumException;
import com.welrotec.idp.mobile.otp.dsformatting.Primitive;
import com.welrotec.idp.mobile.otp.dsformatting.Template;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * J26: a dynamic signature challenge names its template in its first digit and ends with a Luhn
 * check digit; DsFormatter looks the template up through DsFormattingTools.
 */
public class DsFormatterTemplateTest {

    private static PlainSecureString challenge(String digits) {
        return new PlainSecureString(digits);
    }

    @Test
    public void findsTheTemplateOfAChallengeAndRefusesABadCheckDigit() throws Exception {
        Template sign = new DsTemplate(7, new ArrayList<Primitive>(), EnumSet.of(Template.DomainType.SIGN));
        Map<Integer, Template> templates = new HashMap<>();
        templates.put(7, sign);
        DsFormatter formatter = new DsFormatter(templates, new HashMap<String, Primitive>());

        // 7992739871 has the Luhn check digit 3
        assertSame(sign, formatter.getTemplate(challenge("79927398713")));
        // a valid challenge whose template is not known
        assertNull(formatter.getTemplate(challenge("18")));
        // not a dynamic signature challenge: no template, no check
        assertNull(formatter.getTemplate(challenge("7")));
        assertNull(formatter.getTemplate(challenge("7992A398713")));

        try {
            formatter.getTemplate(challenge("79927398710"));
            fail("a wrong check digit was accepted");
        } catch (InvalidDigitChecksumException expected) {
            assertEquals(DsFormattingResultCode.TOKEN_DS_INVALID_CHECK_DIGIT, expected.getCode());
        }
    }
}
