package com.ixriza.sdk.user.ui

import androidx.fragment.app.Fragment

// Route targets of RouteUtil that this slice does not hold

/** A route target this slice does not hold. */
class SubLoginFragment : Fragment()

/** A route target this slice does not hold. */
class RegisterStepOneFragment : Fragment()

/** A route target this slice does not hold. */
class RegisterEmailStepOneFragment : Fragment()

/** A route target this slice does not hold. */
class RegisterEmailStepTwoFragment : Fragment()

/** A route target this slice does not hold. */
class RegisterMobileStepOneFragment : Fragment()

/** A route target this slice does not hold. */
class RegisterMobileStepTwoFragment : Fragment()

/** A route target this slice does not hold. */
class UserCenterFragment : Fragment()

/** A route target this slice does not hold. */
class BindFragment : Fragment()

/** A route target this slice does not hold. */
class BindStepOneFragment : Fragment()

/** A route target this slice does not hold. */
class BindEmailStepOneFragment : Fragment()

/** A route target this slice does not hold. */
class BindEmailStepTwoFragment : Fragment()

/** A route target this slice does not hold. */
class BindMobileStepOneFragment : Fragment()

/** A route target this slice does not hold. */
class BindMobileStepTwoFragment : Fragment()

/** A route target this slice does not hold. */
class CloseSecurityPwdByEmailFragment : Fragment()

/** A route target this slice does not hold. */
class CloseSecurityPwdByMobileFragment : Fragment()

/** A route target this slice does not hold. */
class ResetSecurityPwdByEmailFragment : Fragment()

/** A route target this slice does not hold. */
class ResetSecurityPwdByMobileFragment : Fragment()

/** A route target this slice does not hold. */
class ResetEmailPwdFragment : Fragment()

/** A route target this slice does not hold. */
class ResetMobilePwdFragment : Fragment()
