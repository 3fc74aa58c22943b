/*
 * Checks the minimum operating system by handing the work to WindowsVersionRule on Windows and to
 * OsRule elsewhere, chosen once in the constructor from isWindows. The title is its own, while
 * status, description, applicability and current value all come from that delegate.
 */
package app.prerequisite.rule;

import ds.errmsg.Messages;
import ds.prerequisite.ProductType;

/**
 * pre-requisite check for os platform
 */
public final class PlatformRule extends AbstractRule
{

	private AbstractRule delegate;

	public PlatformRule(ProductType productType, Requirement requirement)
	{
		super(productType);

		if (this.isWindows())
		{
			this.delegate = new WindowsVersionRule(productType, requirement);
		}
		else
		{
			this.delegate = new OsRule(productType, requirement);
		}
	}

    protected final void check()
    {
    	this.status = this.delegate.getStatus();
    }

    public final String getTitle()
    {
    	return Messages.getString("rule.minimum.os"); //$NON-NLS-1$
    }

    public final String getDescription(boolean htmlFormat)
    {
    	return this.delegate.getDescription(htmlFormat);
    }

    public final boolean isApplicable()
    {
    	return this.delegate.isApplicable();
    }

    public final String getCurrentValue()
    {
    	return this.delegate.getCurrentValue();
    }

}
