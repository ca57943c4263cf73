package util.idp.core;

import com.welrotec.idp.mobile.core.IdpResult;

import java.util.Map;
import java.util.Set;

public class IdpResultImpl implements IdpResult {
    private final int code;
    private final int domain;
    private final String message;
    private final Exception exception;
    private final Map<String, Object> userInfo;

    public IdpResultImpl(int code, int domain, String message, Exception exception, Map<String, Object> userInfo) {
        this.code = code;
        this.domain = domain;
        this.message = message;
        this.userInfo = userInfo;
        this.exception = exception;
    }


    @Override
    public boolean isSucceeded() {
        return code == 0;
    }

    /**
     * Returns <code>true</code> if the core indicates the operation failed,
     * <code>false</code> otherwise.
     *
     * @return Returns <code>true</code> if the operation failed,
     * <code>false</code> otherwise.
     */
    @Override
    public boolean isFailed() {
        return !isSucceeded();
    }

    /**
     * @return The error code of the operation. A code of 0 indicates that
     * the operation was successful.
     */
    @Override
    public int getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public int getDomain() {
        return domain;
    }

    @Override
    public Exception getException() {
        return exception;
    }

    @Override
    public Object getUserInfo(String key) {
        return userInfo.get(key);
    }

    @Override
    public Set<String> getUserInfoKeys() {
        return userInfo.keySet();
    }
}
