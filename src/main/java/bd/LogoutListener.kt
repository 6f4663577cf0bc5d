package bd

import kr.co.sysavan.pinkfongid.membership.data.OwnedItem
import kr.co.sysavan.pinkfongid.membership.data.Result

/** Gets the owned items synced again after a logout. */
typealias LogoutListener = (Result<List<OwnedItem>>) -> Unit
