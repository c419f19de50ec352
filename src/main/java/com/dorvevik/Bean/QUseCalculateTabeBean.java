/*
 * Holds five strings, Payable_Info, Result, Result_Info, Rule_Info and SQL_str, each behind a
 * plain getter and setter; nothing here converts or checks them, and each reads null until set.
 */
package com.dorvevik.Bean;

public class QUseCalculateTabeBean {
    private String Payable_Info;

    public String getPayable_Info ()
    {
        return Payable_Info;
    }

    public void setPayable_Info (String Payable_Info)
    {
        this.Payable_Info = Payable_Info;
    }

    private String Result;

    public String getResult ()
    {
        return Result;
    }

    public void setResult (String Result)
    {
        this.Result = Result;
    }

    private String Result_Info;

    public String getResult_Info ()
    {
        return Result_Info;
    }

    public void setResult_Info (String Result_Info)
    {
        this.Result_Info = Result_Info;
    }

    private String Rule_Info;

    public String getRule_Info ()
    {
        return Rule_Info;
    }

    public void setRule_Info (String Rule_Info)
    {
        this.Rule_Info = Rule_Info;
    }

    /**
     * SQL_str is only stored and returned as text; nothing in this class runs or parses it.
     */
    private String SQL_str;

    public String getSQL_str ()
    {
        return SQL_str;
    }

    public void setSQL_str (String SQL_str)
    {
        this.SQL_str = SQL_str;
    }

}
