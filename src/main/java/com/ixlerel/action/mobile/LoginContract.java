/*
 * View callbacks a login screen implements to show email and password errors.
 */
package com.ixlerel.action.mobile;

public class LoginContract {
    
    public interface View {
        void setEmailError(String messageres);
        
        void setPasswordError(String messageres);
    }
}
