/*
 * Affiliate-app base that adds nothing to the library BaseFragment.
 */
package tv.velvatra.affiliates.fragments

abstract class BaseFragment : tv.velvatra.lib.ui.fragments.BaseFragment()
