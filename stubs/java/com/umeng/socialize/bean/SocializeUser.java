// Stand-in for the Umeng social SDK (sign-in and share; not served by any registry): the signed-in
// user's platform accounts.
package com.umeng.socialize.bean;

import java.util.ArrayList;
import java.util.List;

public class SocializeUser {
    public List<SnsAccount> mAccounts = new ArrayList<SnsAccount>();
}
