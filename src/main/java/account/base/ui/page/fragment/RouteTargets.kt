package account.base.ui.page.fragment

import androidx.fragment.app.Fragment

// Route targets of RouteUtil that this slice does not hold

/** A route target this slice does not hold. */
class SecurityPwdSetFragment : Fragment()

/** A route target this slice does not hold. */
class AccountSettingFragment : Fragment()

/** A route target this slice does not hold. */
class EmailModifyPwdFragment : Fragment()

/** A route target this slice does not hold. */
class CommonServicesFragment : Fragment()
