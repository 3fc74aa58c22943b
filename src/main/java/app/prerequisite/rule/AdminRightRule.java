/*
 * Decides whether the current user has administrator rights and renders the outcome as HTML or
 * aligned text. The constructor reads the "AdministratorRole" setting, check() fills adminGroup,
 * userName, userGroups and status, and getDescription and getCurrentValue read those fields.
 * check() therefore has to run before either of them can show real values. On Windows the test is
 * membership in the administrator group reported by Services. Elsewhere only the "root" account
 * passes.
 */
package app.prerequisite.rule;

import ds.errmsg.Messages;
import ds.ntv.Services;
import ds.prerequisite.ProductType;
import ds.prerequisite.util.IniStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.StringTokenizer;

public final class AdminRightRule extends AbstractRule
{
  private boolean adminRoleRequired;
  private String adminGroup; // null if unix
  /**
   * Set by check(): on Windows it is the full name from Services, elsewhere the "user.name" system
   * property. It is null until check() runs.
   */
  private String userName;
  /**
   * Raw list of String group names for the user, filled only on Windows and kept sorted after each
   * check.
   */
  private ArrayList userGroups;

  public AdminRightRule( ProductType productType )
  {
    super( productType );

    adminRoleRequired = false;
    userGroups = new ArrayList();

    String sectionName = getSectionName( this.productType );
    IniStore settings = getSettings();

    // Any value other than "true", in any case, leaves adminRoleRequired false. It only decides
    // whether the text description shows the required line. It does not affect check.
    String administratorRole = settings.getValue( sectionName, "AdministratorRole", "true" );
    if ( administratorRole != null )
    {
      boolean ok = administratorRole.equalsIgnoreCase( "true" );
      if ( ok )
        adminRoleRequired = true;
    }
  }

  /**
   * On Windows the groups string is split on tabs and each name is compared case-insensitively
   * with the admin group. For example, "Users\tAdministrators" against "administrators" sets found
   * and status 1. On other systems the user name must equal "root" exactly.
   */
  protected final void check()
  {
    if ( isWindows() )
    {
      Services nts = new Services();

      adminGroup = nts.GetAdminGroup();
      userName = nts.GetUserFullName();
      String usrLocalGroups = nts.GetUserLocalGroups( userName );
      boolean found = false;

      // Cleared first so a repeated check does not add the same groups twice.
      userGroups.clear();
      StringTokenizer st = new StringTokenizer( usrLocalGroups, "\t" );
      while ( st.hasMoreTokens() )
      {
        String group = st.nextToken();

        if ( group.equalsIgnoreCase( adminGroup ) )
          found = true;

        userGroups.add( group );
      }

      // Natural String order, which is case-sensitive, so "Zeta" sorts before "alpha" in both
      // description forms.
      Collections.sort( userGroups );

      if ( !found )
      {
        // 3 = not met, 1 = met
        status = 3;
        return;
      }

      status = 1;
    }
    else
    {
      userName = System.getProperty( "user.name" );

      // only 'root' user is allowed
      if ( userName.equals( "root" ) )
      {
        status = 1;
        return;
      }

      status = 3;
    }
  }

  public final String getTitle()
  {
    return Messages.getString( "rule.admin.right" );
  }

  /**
   * The HTML form is a table with the required group or "root" and the user's groups. The text
   * form pads the labels to one width so the values start in the same column.
   */
  public final String getDescription( boolean html )
  {
    if ( html )
    {
      StringBuffer sb = new StringBuffer();

      sb.append( "<html>" );
      sb.append( "<body>" );

      sb.append( "<table>" );

      String title = getTitle();
      String check = title + ": ";

      if ( status == 1 )
        check += Messages.getString( "require.is.met" );
      else
        check += Messages.getString( "require.not.met" );

      sb.append( "<tr><td colspan=4 nowrap height=35 valign=top>" + check + "</td></tr>" );

      // The HTML form always shows the required group or "root", whatever adminRoleRequired is.
      if ( isWindows() )
      {
        sb.append( "<tr><td nowrap>" + Messages.getString( "required.group" ) + "</td>" );
        sb.append( "<td width=10></td>" );
        sb.append( "<td nowrap>" + adminGroup + "</td></tr>" );

        for ( int i = 0; i < userGroups.size(); i++ )
        {
          if ( i == 0 )
            sb.append( "<tr><td nowrap>" + Messages.formatOne( "rule.admin.right.usergroups", userName ) + ":" + "</td>" );
          else
            sb.append( "<tr><td nowrap></td>" );

          sb.append( "<td width=10></td>" );
          sb.append( "<td nowrap>" + userGroups.get( i ) + "</td></tr>" );
        }
      }
      else
      {
        sb.append( "<tr><td nowrap>" + Messages.getString( "rule.required.value" ) + "</td>" );
        sb.append( "<td width=10></td>" );
        sb.append( "<td nowrap>" + "root" + "</td></tr>" );

        sb.append( "<tr><td nowrap>" + Messages.getString( "rule.current.value" ) + "</td>" );
        sb.append( "<td width=10></td>" );
        sb.append( "<td nowrap>" + userName + "</td></tr>" );
      }

      sb.append( "</table>" );

      sb.append( "</body>" );
      sb.append( "</html>" );

      return sb.toString();
    }
    else
    {
      String title = getTitle();
      String check = title + ": ";

      if ( status == 1 )
        check += Messages.getString( "require.is.met" );
      else
        check += Messages.getString( "require.not.met" );

      if ( isWindows() )
      {
        String value1 = Messages.getString( "required.group" );
        String value2 = Messages.formatOne( "rule.admin.right.usergroups", userName ) + ":";
        String value3 = "";

        // The label column is as wide as the longer of the two labels, but at least 23. With
        // labels of 14 and 30 characters it is 30, and value3 becomes 30 blanks for the
        // continuation rows.
        int width = Math.max( value2.length(), value1.length() );
        width = Math.max( width, 23 );

        value1 = pad( value1, width, false );
        value2 = pad( value2, width, false );
        value3 = pad( value3, width, false );

        if ( adminRoleRequired )
          check += "\n\n" + value1 + " " + adminGroup;

        // Only the first group row carries the label. The rest use the blank label so the names
        // stack under each other.
        for ( int i = 0; i < userGroups.size(); i++ )
        {
          if ( i == 0 )
            check += "\n" + value2 + " " + ( (String)userGroups.get( i ) );
          else
            check += "\n" + value3 + " " + ( (String)userGroups.get( i ) );
        }
      }
      else
      {
        String value1 = Messages.getString( "rule.required.value" );
        String value2 = Messages.getString( "rule.current.value" );

        value1 = pad( value1, 23, false );
        value2 = pad( value2, 23, false );

        // On Unix, when the role is not required, the required line shows "N/A" instead of being
        // left out as on Windows.
        if ( adminRoleRequired )
          check += "\n\n" + value1 + " " + "root";
        else
          check += "\n\n" + value1 + " " + "N/A";

        check += "\n" + value2 + " " + userName;
      }

      return check;
    }
  }

  /**
   * Only the presence of the key counts, so "AdministratorRole=false" still makes the rule
   * applicable.
   */
  public final boolean isApplicable()
  {
    String sectionName = getSectionName( productType );

    IniStore settings = getSettings();

    return settings.containsKey( sectionName, "AdministratorRole" );
  }

  /**
   * Returns null if check() has not run yet.
   */
  public final String getCurrentValue()
  {
    return userName;
  }
}
