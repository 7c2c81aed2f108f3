/*
 * Supplies picker rows from a list of items, using either the platform's plain text rows or a
 * custom country row, depending on the kind given at construction. For kind 2, the constructor
 * builds a map from country code to flag drawable once and stores it in source. getDropDownView
 * and getView then cast each item to Country, write its dial code (and, in the drop-down, its
 * name) and look up its flag by isoCode. Other kinds in the drop-down, and kinds 0 and 1 in
 * getView, fall through to ArrayAdapter's own text binding, and source holds the Context instead.
 */
package app.picker

import com.dormeren.smartms.R

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import phoneinput.Country
import text.StringFormatter
import java.util.Collections
import java.util.HashMap

/**
 * Items are held as Any?, but the custom branches cast each non-null item to Country without
 * checking, so a list used with those branches must contain only Country objects (or nulls).
 */
class PickerAdapter : ArrayAdapter<Any?> {
    /**
     * Holds the unmodifiable flag map when kind is 2 and the constructing Context otherwise. Both
     * view methods cast it back to Map<String, Int>, so their custom branches depend on the kind 2
     * value.
     */
    @JvmField
    val source: Any?

    // Selects the item layout and binding used by getView and getDropDownView
    @JvmField
    val kind: Int

    /**
     * Layout and text field id are chosen from the kind parameter because they must reach super
     * before the kind field exists. Kind 2 passes the country row layout with field id 0, which
     * the base binding never uses because both view methods bind kind 2 themselves. Every other
     * kind gets select_dialog_item bound to text1, e.g. kind 0 → select_dialog_item and text1.
     */
    constructor(context: Context, objects: List<Any?>, kind: Int): super(context,
        if (kind == 2) R.layout.phonedialog_simple_list_item_2 else android.R.layout.select_dialog_item,
        if (kind == 2) 0 else android.R.id.text1,
        objects) {
        this.kind = kind
        // The flag map is built once per adapter rather than once per row, so binding a row costs
        // only a hash lookup.
        this.source = if (kind == 2) createMap() else context
    }


    /**
     * Builds each row of the open list. Kind 2 gets a flag, country name and dial code, while any
     * other kind defers to ArrayAdapter, which fills text1 from the item (toString for objects
     * that aren't CharSequence).
     */
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return when (kind) {
            2 -> {
                // A recycled convertView is taken as is, so the id lookups below assume it was
                // inflated from the same item_2 layout.
                val view = convertView ?: LayoutInflater.from(parent.context).inflate(R.layout.phonedialog_simple_list_item_2, parent, false)

                // The three child views are found again on every call; no holder is kept on the
                // row.
                val flag = view.findViewById<ImageView>(R.id.phone_dialog_item_flag)
                val country = view.findViewById<TextView>(R.id.phone_dialog_item_country)
                val code = view.findViewById<TextView>(R.id.phone_dialog_item_code)

                // A null item skips all binding, so a recycled view keeps whatever it showed
                // before.
                getItem(position)?.let {
                    // Unchecked cast: an item that isn't a Country throws ClassCastException here
                    // rather than being skipped.
                    val item = it as Country
                    country.text = item.name
                    // The dial code is prefixed with a plus sign, so a dial code of 44 shows as
                    // +44. The flag lookup below sets an image only when isoCode is a key in the
                    // map; otherwise the ImageView keeps its layout default or a recycled image.
                    code.text = "+" + item.dialCode
                    (source as Map<String, Int>)[item.isoCode]?.let(flag::setImageResource)
                }
                view
            }
            else -> super.getDropDownView(position, convertView, parent)
        }
    }

    /**
     * The row shown for the current choice. Kinds 0 and 1 use the base view, and any other kind
     * shows only flag and code.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Kinds 0 and 1 use the base binding with select_dialog_item and text1. The else branch
        // casts source to the flag map, which the constructor stores only when kind is 2.
        return when (kind) {
            0, 1 -> super.getView(position, convertView, parent)
            else -> {
                // Reuses convertView and shows only the dialing code and flag
                // without the country name.
                val view = convertView ?: LayoutInflater.from(parent.context).inflate(R.layout.phonedialog_simple_list_item_1, parent, false)

                // These are the selected-row ids from the item_1 layout, which differ from the
                // drop-down ids, so this branch works only with views inflated from item_1.
                val code = view.findViewById<TextView>(R.id.phone_dialog_selected_code)
                val flag = view.findViewById<ImageView>(R.id.phone_dialog_selected_flag)

                // As in the drop-down, a null item leaves the row untouched. An isoCode with no
                // map entry leaves the flag unchanged, keeping the layout's default or the
                // recycled image.
                getItem(position)?.let {
                    // Same unchecked cast to Country as in the drop-down, with the same
                    // ClassCastException on other item types.
                    val item = it as Country
                    code.text = "+" + item.dialCode
                    (source as Map<String, Int>)[item.isoCode]?.let(flag::setImageResource)
                }
                view
            }
        }
    }

    // Maps country codes to flag resources
    private fun createMap(): Map<String, Int> {
        // Filled as a mutable HashMap and wrapped as read-only at the end. Keys are uppercase
        // two-letter codes, so the lookups in the view methods match only when isoCode uses the
        // same case.
        val map: MutableMap<String, Int> = HashMap()
        // Each putEntries call takes the map plus two drawable and code pairs, in the order
        // drawable, map, code, drawable, code. The direct map.put calls further down store single
        // codes.
        StringFormatter.putEntries(R.drawable.flag_af, map, "AF", R.drawable.flag_al, "AL")
        StringFormatter.putEntries(R.drawable.flag_dz, map, "DZ", R.drawable.flag_as, "AS")
        StringFormatter.putEntries(R.drawable.flag_ad, map, "AD", R.drawable.flag_ao, "AO")
        StringFormatter.putEntries(R.drawable.flag_ai, map, "AI", R.drawable.flag_ag, "AG")
        StringFormatter.putEntries(R.drawable.flag_ar, map, "AR", R.drawable.flag_am, "AM")
        StringFormatter.putEntries(R.drawable.flag_aw, map, "AW", R.drawable.flag_au, "AU")
        StringFormatter.putEntries(R.drawable.flag_at, map, "AT", R.drawable.flag_az, "AZ")
        StringFormatter.putEntries(R.drawable.flag_bs, map, "BS", R.drawable.flag_bh, "BH")
        StringFormatter.putEntries(R.drawable.flag_bd, map, "BD", R.drawable.flag_bb, "BB")
        StringFormatter.putEntries(R.drawable.flag_by, map, "BY", R.drawable.flag_be, "BE")
        StringFormatter.putEntries(R.drawable.flag_bz, map, "BZ", R.drawable.flag_bj, "BJ")
        StringFormatter.putEntries(R.drawable.flag_bm, map, "BM", R.drawable.flag_bt, "BT")
        StringFormatter.putEntries(R.drawable.flag_bo, map, "BO", R.drawable.flag_ba, "BA")
        StringFormatter.putEntries(R.drawable.flag_bw, map, "BW", R.drawable.flag_br, "BR")
        // IO and VG are stored directly, each with its own drawable; VG's drawable is reused for
        // VI near the end.
        map.put("IO", R.drawable.flag_io)
        map.put("VG", R.drawable.flag_vg)
        StringFormatter.putEntries(R.drawable.flag_bn, map, "BN", R.drawable.flag_bg, "BG")
        StringFormatter.putEntries(R.drawable.flag_bf, map, "BF", R.drawable.flag_bi, "BI")
        StringFormatter.putEntries(R.drawable.flag_kh, map, "KH", R.drawable.flag_cm, "CM")
        StringFormatter.putEntries(R.drawable.flag_ca, map, "CA", R.drawable.flag_cv, "CV")
        StringFormatter.putEntries(R.drawable.flag_bq, map, "BQ", R.drawable.flag_ky, "KY")
        StringFormatter.putEntries(R.drawable.flag_cf, map, "CF", R.drawable.flag_td, "TD")
        StringFormatter.putEntries(R.drawable.flag_cl, map, "CL", R.drawable.flag_cn, "CN")
        StringFormatter.putEntries(R.drawable.flag_co, map, "CO", R.drawable.flag_km, "KM")
        StringFormatter.putEntries(R.drawable.flag_cd, map, "CD", R.drawable.flag_cg, "CG")
        StringFormatter.putEntries(R.drawable.flag_ck, map, "CK", R.drawable.flag_cr, "CR")
        StringFormatter.putEntries(R.drawable.flag_hr, map, "HR", R.drawable.flag_cu, "CU")
        StringFormatter.putEntries(R.drawable.flag_cw, map, "CW", R.drawable.flag_cy, "CY")
        StringFormatter.putEntries(R.drawable.flag_cz, map, "CZ", R.drawable.flag_ci, "CI")
        StringFormatter.putEntries(R.drawable.flag_dk, map, "DK", R.drawable.flag_dj, "DJ")
        StringFormatter.putEntries(R.drawable.flag_dm, map, "DM", R.drawable.flag_do, "DO")
        StringFormatter.putEntries(R.drawable.flag_ec, map, "EC", R.drawable.flag_eg, "EG")
        StringFormatter.putEntries(R.drawable.flag_sv, map, "SV", R.drawable.flag_gq, "GQ")
        StringFormatter.putEntries(R.drawable.flag_er, map, "ER", R.drawable.flag_ee, "EE")
        StringFormatter.putEntries(R.drawable.flag_et, map, "ET", R.drawable.flag_fk, "FK")
        StringFormatter.putEntries(R.drawable.flag_fo, map, "FO", R.drawable.flag_fj, "FJ")
        StringFormatter.putEntries(R.drawable.flag_fi, map, "FI", R.drawable.flag_ax, "AX")
        // FR and GF both map to flag_fr. GP, MQ, NC, RE, BL, PM and WF below do the same, so those
        // nine codes all show one image.
        map.put("FR", R.drawable.flag_fr)
        map.put("GF", R.drawable.flag_fr)
        StringFormatter.putEntries(R.drawable.flag_pf, map, "PF", R.drawable.flag_ga, "GA")
        StringFormatter.putEntries(R.drawable.flag_gm, map, "GM", R.drawable.flag_ge, "GE")
        StringFormatter.putEntries(R.drawable.flag_de, map, "DE", R.drawable.flag_gh, "GH")
        StringFormatter.putEntries(R.drawable.flag_gi, map, "GI", R.drawable.flag_gr, "GR")
        StringFormatter.putEntries(R.drawable.flag_gl, map, "GL", R.drawable.flag_gd, "GD")
        // GP takes flag_fr, while GU, next, has its own drawable.
        map.put("GP", R.drawable.flag_fr)
        map.put("GU", R.drawable.flag_gu)
        StringFormatter.putEntries(R.drawable.flag_gt, map, "GT", R.drawable.flag_gn, "GN")
        StringFormatter.putEntries(R.drawable.flag_gw, map, "GW", R.drawable.flag_gy, "GY")
        StringFormatter.putEntries(R.drawable.flag_ht, map, "HT", R.drawable.flag_hn, "HN")
        StringFormatter.putEntries(R.drawable.flag_hk, map, "HK", R.drawable.flag_hu, "HU")
        StringFormatter.putEntries(R.drawable.flag_is, map, "IS", R.drawable.flag_in, "IN")
        StringFormatter.putEntries(R.drawable.flag_id, map, "ID", R.drawable.flag_ir, "IR")
        StringFormatter.putEntries(R.drawable.flag_iq, map, "IQ", R.drawable.flag_ie, "IE")
        StringFormatter.putEntries(R.drawable.flag_il, map, "IL", R.drawable.flag_it, "IT")
        StringFormatter.putEntries(R.drawable.flag_jm, map, "JM", R.drawable.flag_jp, "JP")
        StringFormatter.putEntries(R.drawable.flag_jo, map, "JO", R.drawable.flag_kz, "KZ")
        StringFormatter.putEntries(R.drawable.flag_ke, map, "KE", R.drawable.flag_ki, "KI")
        StringFormatter.putEntries(R.drawable.flag_kw, map, "KW", R.drawable.flag_kg, "KG")
        StringFormatter.putEntries(R.drawable.flag_la, map, "LA", R.drawable.flag_lv, "LV")
        StringFormatter.putEntries(R.drawable.flag_lb, map, "LB", R.drawable.flag_ls, "LS")
        StringFormatter.putEntries(R.drawable.flag_lr, map, "LR", R.drawable.flag_ly, "LY")
        StringFormatter.putEntries(R.drawable.flag_li, map, "LI", R.drawable.flag_lt, "LT")
        StringFormatter.putEntries(R.drawable.flag_lu, map, "LU", R.drawable.flag_mo, "MO")
        StringFormatter.putEntries(R.drawable.flag_mk, map, "MK", R.drawable.flag_mg, "MG")
        StringFormatter.putEntries(R.drawable.flag_mw, map, "MW", R.drawable.flag_my, "MY")
        StringFormatter.putEntries(R.drawable.flag_mv, map, "MV", R.drawable.flag_ml, "ML")
        StringFormatter.putEntries(R.drawable.flag_mt, map, "MT", R.drawable.flag_mh, "MH")
        // MQ takes flag_fr, while MR has its own drawable.
        map.put("MQ", R.drawable.flag_fr)
        map.put("MR", R.drawable.flag_mr)
        StringFormatter.putEntries(R.drawable.flag_mu, map, "MU", R.drawable.flag_mx, "MX")
        StringFormatter.putEntries(R.drawable.flag_fm, map, "FM", R.drawable.flag_md, "MD")
        StringFormatter.putEntries(R.drawable.flag_mc, map, "MC", R.drawable.flag_mn, "MN")
        StringFormatter.putEntries(R.drawable.flag_me, map, "ME", R.drawable.flag_ms, "MS")
        StringFormatter.putEntries(R.drawable.flag_ma, map, "MA", R.drawable.flag_mz, "MZ")
        StringFormatter.putEntries(R.drawable.flag_mm, map, "MM", R.drawable.flag_na, "NA")
        StringFormatter.putEntries(R.drawable.flag_nr, map, "NR", R.drawable.flag_np, "NP")
        // NL has its own drawable, and NC takes flag_fr.
        map.put("NL", R.drawable.flag_nl)
        map.put("NC", R.drawable.flag_fr)
        StringFormatter.putEntries(R.drawable.flag_nz, map, "NZ", R.drawable.flag_ni, "NI")
        StringFormatter.putEntries(R.drawable.flag_ne, map, "NE", R.drawable.flag_ng, "NG")
        StringFormatter.putEntries(R.drawable.flag_nu, map, "NU", R.drawable.flag_nf, "NF")
        StringFormatter.putEntries(R.drawable.flag_kp, map, "KP", R.drawable.flag_mp, "MP")
        StringFormatter.putEntries(R.drawable.flag_no, map, "NO", R.drawable.flag_om, "OM")
        StringFormatter.putEntries(R.drawable.flag_pk, map, "PK", R.drawable.flag_pw, "PW")
        StringFormatter.putEntries(R.drawable.flag_ps, map, "PS", R.drawable.flag_pa, "PA")
        StringFormatter.putEntries(R.drawable.flag_pg, map, "PG", R.drawable.flag_py, "PY")
        StringFormatter.putEntries(R.drawable.flag_pe, map, "PE", R.drawable.flag_ph, "PH")
        StringFormatter.putEntries(R.drawable.flag_pl, map, "PL", R.drawable.flag_pt, "PT")
        StringFormatter.putEntries(R.drawable.flag_pr, map, "PR", R.drawable.flag_qa, "QA")
        StringFormatter.putEntries(R.drawable.flag_ro, map, "RO", R.drawable.flag_ru, "RU")
        // RW and SH have their own drawables, while RE and BL take flag_fr.
        map.put("RW", R.drawable.flag_rw)
        map.put("RE", R.drawable.flag_fr)
        map.put("BL", R.drawable.flag_fr)
        map.put("SH", R.drawable.flag_sh)
        StringFormatter.putEntries(R.drawable.flag_kn, map, "KN", R.drawable.flag_lc, "LC")
        // MF has its own drawable, while PM, next, takes flag_fr.
        map.put("MF", R.drawable.flag_mf)
        map.put("PM", R.drawable.flag_fr)
        StringFormatter.putEntries(R.drawable.flag_vc, map, "VC", R.drawable.flag_ws, "WS")
        StringFormatter.putEntries(R.drawable.flag_sm, map, "SM", R.drawable.flag_sa, "SA")
        StringFormatter.putEntries(R.drawable.flag_sn, map, "SN", R.drawable.flag_rs, "RS")
        StringFormatter.putEntries(R.drawable.flag_sc, map, "SC", R.drawable.flag_sl, "SL")
        StringFormatter.putEntries(R.drawable.flag_sg, map, "SG", R.drawable.flag_sx, "SX")
        StringFormatter.putEntries(R.drawable.flag_sk, map, "SK", R.drawable.flag_si, "SI")
        StringFormatter.putEntries(R.drawable.flag_sb, map, "SB", R.drawable.flag_so, "SO")
        StringFormatter.putEntries(R.drawable.flag_za, map, "ZA", R.drawable.flag_kr, "KR")
        StringFormatter.putEntries(R.drawable.flag_ss, map, "SS", R.drawable.flag_es, "ES")
        StringFormatter.putEntries(R.drawable.flag_lk, map, "LK", R.drawable.flag_sd, "SD")
        StringFormatter.putEntries(R.drawable.flag_sr, map, "SR", R.drawable.flag_sz, "SZ")
        StringFormatter.putEntries(R.drawable.flag_se, map, "SE", R.drawable.flag_ch, "CH")
        StringFormatter.putEntries(R.drawable.flag_sy, map, "SY", R.drawable.flag_st, "ST")
        StringFormatter.putEntries(R.drawable.flag_tw, map, "TW", R.drawable.flag_tj, "TJ")
        StringFormatter.putEntries(R.drawable.flag_tz, map, "TZ", R.drawable.flag_th, "TH")
        StringFormatter.putEntries(R.drawable.flag_tl, map, "TL", R.drawable.flag_tg, "TG")
        StringFormatter.putEntries(R.drawable.flag_tk, map, "TK", R.drawable.flag_to, "TO")
        StringFormatter.putEntries(R.drawable.flag_tt, map, "TT", R.drawable.flag_tn, "TN")
        StringFormatter.putEntries(R.drawable.flag_tr, map, "TR", R.drawable.flag_tm, "TM")
        StringFormatter.putEntries(R.drawable.flag_tc, map, "TC", R.drawable.flag_tv, "TV")
        // VI is given flag_vg, the same drawable stored under VG, so both codes show one image.
        map.put("VI", R.drawable.flag_vg)
        map.put("UG", R.drawable.flag_ug)
        StringFormatter.putEntries(R.drawable.flag_ua, map, "UA", R.drawable.flag_ae, "AE")
        StringFormatter.putEntries(R.drawable.flag_gb, map, "GB", R.drawable.flag_us, "US")
        StringFormatter.putEntries(R.drawable.flag_uy, map, "UY", R.drawable.flag_uz, "UZ")
        StringFormatter.putEntries(R.drawable.flag_vu, map, "VU", R.drawable.flag_va, "VA")
        StringFormatter.putEntries(R.drawable.flag_ve, map, "VE", R.drawable.flag_vn, "VN")
        // WF takes flag_fr, while YE has its own drawable.
        map.put("WF", R.drawable.flag_fr)
        map.put("YE", R.drawable.flag_ye)
        StringFormatter.putEntries(R.drawable.flag_zm, map, "ZM", R.drawable.flag_zw, "ZW")
        // Returns a read-only view of the map, so source can't be changed through it; calling put
        // on it throws UnsupportedOperationException.
        return Collections.unmodifiableMap(map)
    }
}
