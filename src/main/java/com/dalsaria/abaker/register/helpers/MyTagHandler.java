package com.dalsaria.abaker.register.helpers;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

/**
 * Gives Html.fromHtml the list tags it leaves out on older systems: each li of a ul starts a new
 * line with a bullet, each li of an ol with its number.
 */
public class MyTagHandler implements Html.TagHandler
{
    private boolean ordered;
    private int index;

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader)
    {
        if(tag.equalsIgnoreCase("ul") || tag.equalsIgnoreCase("ol"))
        {
            ordered = tag.equalsIgnoreCase("ol");
            index = 0;
        }
        else if(tag.equalsIgnoreCase("li"))
        {
            if(opening)
            {
                if(output.length() > 0 && output.charAt(output.length() - 1) != '\n')
                    output.append('\n');
                output.append(ordered ? (++index) + ". " : "\u2022 ");
            }
            else
                output.append('\n');
        }
    }
}
