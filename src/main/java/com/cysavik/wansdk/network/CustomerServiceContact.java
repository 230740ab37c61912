/*
 * Holds three contact tables, for login, user center and pay center, each a list of rows of
 * strings, and reads cells from whichever table the caller passes in. Row 0 is read as a QQ title
 * and number, and row 1 as a phone title and number. Each reader returns an empty string when the
 * table is null, has too few rows, or the row has too few cells.
 */
package com.cysavik.wansdk.network;

import java.util.List;

public class CustomerServiceContact {

    private List<List<String>> login;

    private List<List<String>> userCenter;

    private List<List<String>> payCenter;

    public List<List<String>> getLogin() {
        return login;
    }

    public void setLogin(List<List<String>> login) {
        this.login = login;
    }

    public List<List<String>> getUserCenter() {
        return userCenter;
    }

    public void setUserCenter(List<List<String>> userCenter) {
        this.userCenter = userCenter;
    }

    public List<List<String>> getPayCenter() {
        return payCenter;
    }

    public void setPayCenter(List<List<String>> payCenter) {
        this.payCenter = payCenter;
    }


    /**
     * Example: for [["a","b"],["c","d"]] this returns "a" and getQQ returns "b"; for [[]] both
     * return an empty string.
     */
    public String getQQTitle(List<List<String>> service) {
        String qq = "";
        if (service != null && service.size() >= 1) {
            List<String> qqs = service.get(0);
            if (qqs.size() < 1) {
                qq = "";
            } else {
                qq = qqs.get(0);
            }
        }
        return qq;
    }


    public String getQQ(List<List<String>> service) {
        String qq = "";
        if (service != null && service.size() >= 1) {
            List<String> qqs = service.get(0);
            if (qqs.size() < 2) {
                qq = "";
            } else {
                qq = qqs.get(1);
            }
        }
        return qq;
    }

    /**
     * Reading row 1 needs two rows, so a table holding only the QQ row gives an empty string here
     * and from getTel.
     */
    public String getTelTitle(List<List<String>> service) {
        String tel = "";
        if (service != null && service.size() >= 2) {
            List<String> tels = service.get(1);
            if (tels.size() < 1) {
                tel = "";
            } else {
                tel = tels.get(0);
            }
        }
        return tel;
    }

    public String getTel(List<List<String>> service) {
        String tel = "";
        if (service != null && service.size() >= 2) {
            List<String> tels = service.get(1);
            if (tels.size() < 2) {
                tel = "";
            } else {
                tel = tels.get(1);
            }
        }
        return tel;
    }
}
