/*
 * A text-entry dialog that passes the confirmed text to the owning Wall's onSetName.
 */
package n3cs.bet;

import n3cs.Wall;
import n3cs.util.NMessageBox;

public class WallGetNum extends NMessageBox
{
    private Wall parent;

    public WallGetNum(Wall parent, String title, int max)
    {
        super(parent, "", title, 1, max);
        this.parent = parent;
    }

    @Override
    public void onClickOkEdit(String text)
    {
        parent.onSetName(text);
    }

}
