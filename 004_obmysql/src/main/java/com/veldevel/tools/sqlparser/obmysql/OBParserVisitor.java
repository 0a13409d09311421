/*
 * Declares the typed callback contract for walking an OBParser parse tree: one method per parser
 * rule context type, each taking that context and returning a result of the caller-chosen type T.
 * Through ParseTreeVisitor, ANTLR's visit(tree) calls tree.accept(visitor), and a rule context
 * hands itself to the method here that matches its type. An implementation drives the walk by
 * calling visit on the children it cares about and combining their results. The interface keeps no
 * state; any state lives in the implementing class, and the walk order is exactly the order in
 * which the implementation calls visit or visitChildren.
 */
package com.veldevel.tools.sqlparser.obmysql;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * T has no bound, so an implementation picks any result type; Void with null returns suits a
 * visitor that works only through side effects. Because the interface extends ParseTreeVisitor, an
 * implementing class must also supply visit, visitChildren, visitTerminal and visitErrorNode.
 * Adding or renaming a method here forces every direct implementer to change at the same time.
 */
public interface OBParserVisitor<T> extends ParseTreeVisitor<T> {
	/**
	 * Calling visitSql_stmt directly skips the accept dispatch. Calling visit(ctx) on the same
	 * node reaches the same method for an OBParser.Sql_stmtContext, and visit also works when the
	 * caller holds only a ParseTree whose concrete type it does not know.
	 */
	T visitSql_stmt(OBParser.Sql_stmtContext ctx);
	T visitStmt_list(OBParser.Stmt_listContext ctx);
	/**
	 * Single-child accessors on a context return null when the alternative that matched did not
	 * include that child. An implementation that chooses among alternatives must therefore test
	 * each accessor before visiting it. Passing a null child to visit throws a
	 * NullPointerException, because visit calls accept on its argument.
	 */
	T visitStmt(OBParser.StmtContext ctx);
	T visitPl_expr_stmt(OBParser.Pl_expr_stmtContext ctx);
	T visitSwitchover_tenant_stmt(OBParser.Switchover_tenant_stmtContext ctx);
	T visitSwitchover_clause(OBParser.Switchover_clauseContext ctx);
	T visitRecover_tenant_stmt(OBParser.Recover_tenant_stmtContext ctx);
	T visitRecover_point_clause(OBParser.Recover_point_clauseContext ctx);
	T visitTransfer_partition_stmt(OBParser.Transfer_partition_stmtContext ctx);
	T visitTransfer_partition_clause(OBParser.Transfer_partition_clauseContext ctx);
	T visitPart_info(OBParser.Part_infoContext ctx);
	T visitCancel_transfer_partition_clause(OBParser.Cancel_transfer_partition_clauseContext ctx);
	/**
	 * When a rule repeats a child, its context offers a list accessor that keeps source order,
	 * plus an indexed accessor. Separator tokens, if there are any, are terminal children. They
	 * never appear in those accessors and reach visitTerminal only when visitChildren walks the
	 * node.
	 */
	T visitExpr_list(OBParser.Expr_listContext ctx);
	T visitExpr_as_list(OBParser.Expr_as_listContext ctx);
	T visitExpr_with_opt_alias(OBParser.Expr_with_opt_aliasContext ctx);
	T visitColumn_ref(OBParser.Column_refContext ctx);
	/**
	 * getText on any context joins the texts of its leaf tokens with no separator and leaves out
	 * tokens the lexer sent to hidden channels, so two tokens A and B yield AB. To keep the
	 * original spacing, read the input stream's text between ctx.start and ctx.stop instead.
	 */
	T visitComplex_string_literal(OBParser.Complex_string_literalContext ctx);
	T visitCharset_introducer(OBParser.Charset_introducerContext ctx);
	T visitLiteral(OBParser.LiteralContext ctx);
	/**
	 * Converting a numeric lexeme with Long.parseLong throws NumberFormatException for values
	 * beyond the long range, such as 9223372036854775808. A visitor that must accept any size
	 * should parse into BigInteger or BigDecimal.
	 */
	T visitNumber_literal(OBParser.Number_literalContext ctx);
	T visitExpr_const(OBParser.Expr_constContext ctx);
	T visitConf_const(OBParser.Conf_constContext ctx);
	T visitGlobal_or_session_alias(OBParser.Global_or_session_aliasContext ctx);
	T visitBool_pri(OBParser.Bool_priContext ctx);
	T visitPredicate(OBParser.PredicateContext ctx);
	T visitString_val_list(OBParser.String_val_listContext ctx);
	T visitBit_expr(OBParser.Bit_exprContext ctx);
	T visitSimple_expr(OBParser.Simple_exprContext ctx);
	/**
	 * Expressions nest through several context types. A visitor that overrides only some of them
	 * and leaves the rest to visitChildren receives whatever visitChildren aggregates from the
	 * inner nodes. When the implementation extends AbstractParseTreeVisitor, the default
	 * aggregateResult keeps only the last child's result, so earlier siblings are lost unless
	 * aggregateResult is overridden.
	 */
	T visitExpr(OBParser.ExprContext ctx);
	/**
	 * Visited only when the NOT alternative of expr applies. The node holds just the NOT keyword;
	 * the negated operand is the expr that follows it in the same enclosing expr, so the negation
	 * is built where that expr is visited. NOT binds looser than comparisons and tighter than AND.
	 */
	T visitNot(OBParser.NotContext ctx);
	T visitAny_expr(OBParser.Any_exprContext ctx);
	T visitIn_expr(OBParser.In_exprContext ctx);
	T visitCase_expr(OBParser.Case_exprContext ctx);
	T visitWindow_function(OBParser.Window_functionContext ctx);
	T visitFirst_or_last(OBParser.First_or_lastContext ctx);
	T visitRespect_or_ignore(OBParser.Respect_or_ignoreContext ctx);
	T visitWin_fun_first_last_params(OBParser.Win_fun_first_last_paramsContext ctx);
	T visitNew_generalized_window_clause(OBParser.New_generalized_window_clauseContext ctx);
	T visitNew_generalized_window_clause_with_blanket(OBParser.New_generalized_window_clause_with_blanketContext ctx);
	T visitNamed_windows(OBParser.Named_windowsContext ctx);
	T visitNamed_window(OBParser.Named_windowContext ctx);
	T visitGeneralized_window_clause(OBParser.Generalized_window_clauseContext ctx);
	T visitWin_rows_or_range(OBParser.Win_rows_or_rangeContext ctx);
	T visitWin_preceding_or_following(OBParser.Win_preceding_or_followingContext ctx);
	T visitWin_interval(OBParser.Win_intervalContext ctx);
	T visitWin_bounding(OBParser.Win_boundingContext ctx);
	T visitWin_window(OBParser.Win_windowContext ctx);
	T visitWhen_clause_list(OBParser.When_clause_listContext ctx);
	T visitWhen_clause(OBParser.When_clauseContext ctx);
	T visitCase_default(OBParser.Case_defaultContext ctx);
	T visitSimple_func_expr(OBParser.Simple_func_exprContext ctx);
	T visitComplex_func_expr(OBParser.Complex_func_exprContext ctx);
	T visitVector_distance_expr(OBParser.Vector_distance_exprContext ctx);
	T visitVector_distance_metric(OBParser.Vector_distance_metricContext ctx);
	T visitMvt_param(OBParser.Mvt_paramContext ctx);
	T visitSys_interval_func(OBParser.Sys_interval_funcContext ctx);
	T visitUtc_timestamp_func(OBParser.Utc_timestamp_funcContext ctx);
	T visitUtc_time_func(OBParser.Utc_time_funcContext ctx);
	T visitUtc_date_func(OBParser.Utc_date_funcContext ctx);
	T visitSysdate_func(OBParser.Sysdate_funcContext ctx);
	T visitCur_timestamp_func(OBParser.Cur_timestamp_funcContext ctx);
	T visitNow_synonyms_func(OBParser.Now_synonyms_funcContext ctx);
	T visitCur_time_func(OBParser.Cur_time_funcContext ctx);
	T visitCur_date_func(OBParser.Cur_date_funcContext ctx);
	T visitSubstr_or_substring(OBParser.Substr_or_substringContext ctx);
	T visitSubstr_params(OBParser.Substr_paramsContext ctx);
	T visitDate_params(OBParser.Date_paramsContext ctx);
	T visitTimestamp_params(OBParser.Timestamp_paramsContext ctx);
	T visitWs_level_list_or_range(OBParser.Ws_level_list_or_rangeContext ctx);
	T visitWs_level_list(OBParser.Ws_level_listContext ctx);
	T visitWs_level_list_item(OBParser.Ws_level_list_itemContext ctx);
	T visitWs_level_range(OBParser.Ws_level_rangeContext ctx);
	T visitWs_level_number(OBParser.Ws_level_numberContext ctx);
	T visitWs_level_flags(OBParser.Ws_level_flagsContext ctx);
	T visitWs_nweights(OBParser.Ws_nweightsContext ctx);
	T visitWs_level_flag_desc(OBParser.Ws_level_flag_descContext ctx);
	T visitWs_level_flag_reverse(OBParser.Ws_level_flag_reverseContext ctx);
	/**
	 * ctx.start and ctx.stop are the first and last tokens the rule matched, and their getLine and
	 * getCharPositionInLine serve for error messages. When a rule matched no tokens, stop can be
	 * null or can come before start, so position code must handle that case.
	 */
	T visitDelete_stmt(OBParser.Delete_stmtContext ctx);
	T visitDelete_basic_stmt(OBParser.Delete_basic_stmtContext ctx);
	T visitDelete_option_list(OBParser.Delete_option_listContext ctx);
	T visitDelete_option(OBParser.Delete_optionContext ctx);
	T visitMulti_delete_table(OBParser.Multi_delete_tableContext ctx);
	T visitUpdate_stmt(OBParser.Update_stmtContext ctx);
	T visitUpdate_basic_stmt(OBParser.Update_basic_stmtContext ctx);
	T visitUpdate_asgn_list(OBParser.Update_asgn_listContext ctx);
	T visitUpdate_asgn_factor(OBParser.Update_asgn_factorContext ctx);
	/**
	 * In AbstractParseTreeVisitor, visitChildren visits children from left to right and folds
	 * their results with aggregateResult, starting from defaultResult. Overriding a method here
	 * and then calling super or visitChildren keeps that order. Visiting selected accessors
	 * yourself lets you choose a different order.
	 */
	T visitCreate_resource_stmt(OBParser.Create_resource_stmtContext ctx);
	T visitOpt_resource_unit_option_list(OBParser.Opt_resource_unit_option_listContext ctx);
	T visitResource_unit_option(OBParser.Resource_unit_optionContext ctx);
	T visitOpt_create_resource_pool_option_list(OBParser.Opt_create_resource_pool_option_listContext ctx);
	T visitCreate_resource_pool_option(OBParser.Create_resource_pool_optionContext ctx);
	T visitAlter_resource_pool_option_list(OBParser.Alter_resource_pool_option_listContext ctx);
	T visitUnit_id_list(OBParser.Unit_id_listContext ctx);
	T visitId_list(OBParser.Id_listContext ctx);
	T visitAlter_resource_pool_option(OBParser.Alter_resource_pool_optionContext ctx);
	T visitAlter_resource_stmt(OBParser.Alter_resource_stmtContext ctx);
	T visitDrop_resource_stmt(OBParser.Drop_resource_stmtContext ctx);
	T visitCreate_tenant_stmt(OBParser.Create_tenant_stmtContext ctx);
	T visitCreate_standby_tenant_stmt(OBParser.Create_standby_tenant_stmtContext ctx);
	T visitLog_restore_source_option(OBParser.Log_restore_source_optionContext ctx);
	T visitOpt_tenant_option_list(OBParser.Opt_tenant_option_listContext ctx);
	T visitTenant_option(OBParser.Tenant_optionContext ctx);
	T visitZone_list(OBParser.Zone_listContext ctx);
	T visitResource_pool_list(OBParser.Resource_pool_listContext ctx);
	T visitAlter_tenant_stmt(OBParser.Alter_tenant_stmtContext ctx);
	T visitCreate_tenant_snapshot_stmt(OBParser.Create_tenant_snapshot_stmtContext ctx);
	T visitSnapshot_name(OBParser.Snapshot_nameContext ctx);
	T visitDrop_tenant_snapshot_stmt(OBParser.Drop_tenant_snapshot_stmtContext ctx);
	T visitClone_tenant_stmt(OBParser.Clone_tenant_stmtContext ctx);
	T visitClone_snapshot_option(OBParser.Clone_snapshot_optionContext ctx);
	T visitClone_tenant_option(OBParser.Clone_tenant_optionContext ctx);
	T visitClone_tenant_option_list(OBParser.Clone_tenant_option_listContext ctx);
	T visitDrop_tenant_stmt(OBParser.Drop_tenant_stmtContext ctx);
	T visitCreate_restore_point_stmt(OBParser.Create_restore_point_stmtContext ctx);
	T visitDrop_restore_point_stmt(OBParser.Drop_restore_point_stmtContext ctx);
	T visitCreate_database_stmt(OBParser.Create_database_stmtContext ctx);
	T visitDatabase_key(OBParser.Database_keyContext ctx);
	T visitDatabase_factor(OBParser.Database_factorContext ctx);
	T visitDatabase_option_list(OBParser.Database_option_listContext ctx);
	T visitDatabases_expr(OBParser.Databases_exprContext ctx);
	T visitCharset_key(OBParser.Charset_keyContext ctx);
	T visitDatabase_option(OBParser.Database_optionContext ctx);
	T visitRead_only_or_write(OBParser.Read_only_or_writeContext ctx);
	T visitDrop_database_stmt(OBParser.Drop_database_stmtContext ctx);
	T visitAlter_database_stmt(OBParser.Alter_database_stmtContext ctx);
	/**
	 * If the parser recovered from a syntax error inside a rule, ctx.exception holds the
	 * RecognitionException. Some children may then be missing, or may be error nodes that go to
	 * visitErrorNode. A visitor that reads such a tree must tolerate parts that are absent.
	 */
	T visitLoad_data_stmt(OBParser.Load_data_stmtContext ctx);
	T visitLoad_data_with_opt_hint(OBParser.Load_data_with_opt_hintContext ctx);
	T visitCompression_name(OBParser.Compression_nameContext ctx);
	T visitLines_or_rows(OBParser.Lines_or_rowsContext ctx);
	T visitField_or_vars_list(OBParser.Field_or_vars_listContext ctx);
	T visitField_or_vars(OBParser.Field_or_varsContext ctx);
	T visitLoad_set_list(OBParser.Load_set_listContext ctx);
	T visitLoad_set_element(OBParser.Load_set_elementContext ctx);
	T visitLoad_data_extended_option_list(OBParser.Load_data_extended_option_listContext ctx);
	T visitLoad_data_extended_option(OBParser.Load_data_extended_optionContext ctx);
	T visitUse_database_stmt(OBParser.Use_database_stmtContext ctx);
	T visitSpecial_table_type(OBParser.Special_table_typeContext ctx);
	T visitCreate_table_like_stmt(OBParser.Create_table_like_stmtContext ctx);
	/**
	 * ctx.getParent returns the enclosing context, or null at the root. Using it to decide
	 * behaviour ties this method to the places where the rule is used. Passing information down
	 * through the visitor's own fields instead means saving each field before a nested visit and
	 * restoring it afterwards.
	 */
	T visitCreate_table_stmt(OBParser.Create_table_stmtContext ctx);
	T visitIgnore_or_replace(OBParser.Ignore_or_replaceContext ctx);
	T visitRet_type(OBParser.Ret_typeContext ctx);
	T visitCreate_function_stmt(OBParser.Create_function_stmtContext ctx);
	T visitDrop_function_stmt(OBParser.Drop_function_stmtContext ctx);
	T visitDrop_procedure_stmt(OBParser.Drop_procedure_stmtContext ctx);
	T visitDrop_trigger_stmt(OBParser.Drop_trigger_stmtContext ctx);
	T visitTable_element_list(OBParser.Table_element_listContext ctx);
	T visitTable_element(OBParser.Table_elementContext ctx);
	T visitOut_of_line_constraint(OBParser.Out_of_line_constraintContext ctx);
	T visitReferences_clause(OBParser.References_clauseContext ctx);
	T visitOut_of_line_index(OBParser.Out_of_line_indexContext ctx);
	T visitOut_of_line_primary_index(OBParser.Out_of_line_primary_indexContext ctx);
	T visitOut_of_line_unique_index(OBParser.Out_of_line_unique_indexContext ctx);
	T visitOpt_reference_option_list(OBParser.Opt_reference_option_listContext ctx);
	T visitReference_option(OBParser.Reference_optionContext ctx);
	T visitReference_action(OBParser.Reference_actionContext ctx);
	T visitMatch_action(OBParser.Match_actionContext ctx);
	T visitColumn_definition(OBParser.Column_definitionContext ctx);
	T visitOpt_generated_option_list(OBParser.Opt_generated_option_listContext ctx);
	T visitOpt_generated_column_attribute_list(OBParser.Opt_generated_column_attribute_listContext ctx);
	T visitGenerated_column_attribute(OBParser.Generated_column_attributeContext ctx);
	T visitColumn_definition_ref(OBParser.Column_definition_refContext ctx);
	T visitColumn_definition_list(OBParser.Column_definition_listContext ctx);
	T visitCast_data_type(OBParser.Cast_data_typeContext ctx);
	T visitGet_format_unit(OBParser.Get_format_unitContext ctx);
	T visitPrecision_int_num(OBParser.Precision_int_numContext ctx);
	T visitPrecision_decimal_num(OBParser.Precision_decimal_numContext ctx);
	T visitData_type_precision(OBParser.Data_type_precisionContext ctx);
	T visitData_type(OBParser.Data_typeContext ctx);
	T visitString_list(OBParser.String_listContext ctx);
	T visitText_string(OBParser.Text_stringContext ctx);
	T visitCollection_type_i(OBParser.Collection_type_iContext ctx);
	T visitJson_type_i(OBParser.Json_type_iContext ctx);
	T visitRoaringbitmap_type_i(OBParser.Roaringbitmap_type_iContext ctx);
	T visitVector_type_i(OBParser.Vector_type_iContext ctx);
	T visitBit_type_i(OBParser.Bit_type_iContext ctx);
	T visitInt_type_i(OBParser.Int_type_iContext ctx);
	T visitFloat_type_i(OBParser.Float_type_iContext ctx);
	T visitNumber_type_i(OBParser.Number_type_iContext ctx);
	T visitText_type_i(OBParser.Text_type_iContext ctx);
	T visitCharacter_type_i(OBParser.Character_type_iContext ctx);
	T visitBool_type_i(OBParser.Bool_type_iContext ctx);
	T visitGeo_type_i(OBParser.Geo_type_iContext ctx);
	T visitDatetime_type_i(OBParser.Datetime_type_iContext ctx);
	T visitDate_year_type_i(OBParser.Date_year_type_iContext ctx);
	T visitBlob_type_i(OBParser.Blob_type_iContext ctx);
	T visitBinary_type_i(OBParser.Binary_type_iContext ctx);
	T visitString_length_i(OBParser.String_length_iContext ctx);
	T visitCollation_name(OBParser.Collation_nameContext ctx);
	T visitTrans_param_name(OBParser.Trans_param_nameContext ctx);
	T visitTrans_param_value(OBParser.Trans_param_valueContext ctx);
	T visitCharset_name(OBParser.Charset_nameContext ctx);
	T visitCharset_name_or_default(OBParser.Charset_name_or_defaultContext ctx);
	T visitCollation(OBParser.CollationContext ctx);
	T visitOpt_column_attribute_list(OBParser.Opt_column_attribute_listContext ctx);
	T visitColumn_attribute(OBParser.Column_attributeContext ctx);
	T visitNow_or_signed_literal(OBParser.Now_or_signed_literalContext ctx);
	T visitSigned_literal(OBParser.Signed_literalContext ctx);
	T visitOpt_comma(OBParser.Opt_commaContext ctx);
	T visitTable_option_list_space_seperated(OBParser.Table_option_list_space_seperatedContext ctx);
	T visitTable_option_list(OBParser.Table_option_listContext ctx);
	T visitPrimary_zone_name(OBParser.Primary_zone_nameContext ctx);
	T visitTablespace(OBParser.TablespaceContext ctx);
	T visitLocality_name(OBParser.Locality_nameContext ctx);
	T visitTable_option(OBParser.Table_optionContext ctx);
	T visitMerge_insert_types(OBParser.Merge_insert_typesContext ctx);
	T visitParallel_option(OBParser.Parallel_optionContext ctx);
	T visitTtl_definition(OBParser.Ttl_definitionContext ctx);
	T visitTtl_expr(OBParser.Ttl_exprContext ctx);
	T visitTtl_unit(OBParser.Ttl_unitContext ctx);
	T visitRelation_name_or_string(OBParser.Relation_name_or_stringContext ctx);
	T visitOpt_equal_mark(OBParser.Opt_equal_markContext ctx);
	/**
	 * getChildCount and getChild(i) cover every child in source order, both rule contexts and
	 * terminal tokens. Code that walks them by index must check each child's type before casting
	 * to a context class.
	 */
	T visitPartition_option(OBParser.Partition_optionContext ctx);
	T visitAuto_partition_option(OBParser.Auto_partition_optionContext ctx);
	T visitColumn_group_element(OBParser.Column_group_elementContext ctx);
	T visitColumn_group_list(OBParser.Column_group_listContext ctx);
	T visitWith_column_group(OBParser.With_column_groupContext ctx);
	T visitPartition_size(OBParser.Partition_sizeContext ctx);
	T visitAuto_partition_type(OBParser.Auto_partition_typeContext ctx);
	T visitAuto_range_type(OBParser.Auto_range_typeContext ctx);
	T visitHash_partition_option(OBParser.Hash_partition_optionContext ctx);
	T visitList_partition_option(OBParser.List_partition_optionContext ctx);
	T visitKey_partition_option(OBParser.Key_partition_optionContext ctx);
	T visitRange_partition_option(OBParser.Range_partition_optionContext ctx);
	T visitPartition_options(OBParser.Partition_optionsContext ctx);
	T visitPartition_num(OBParser.Partition_numContext ctx);
	T visitAux_column_list(OBParser.Aux_column_listContext ctx);
	T visitVertical_column_name(OBParser.Vertical_column_nameContext ctx);
	T visitColumn_name_list(OBParser.Column_name_listContext ctx);
	T visitSubpartition_option(OBParser.Subpartition_optionContext ctx);
	T visitSubpartition_template_option(OBParser.Subpartition_template_optionContext ctx);
	T visitSubpartition_individual_option(OBParser.Subpartition_individual_optionContext ctx);
	T visitOpt_hash_partition_list(OBParser.Opt_hash_partition_listContext ctx);
	T visitHash_partition_list(OBParser.Hash_partition_listContext ctx);
	T visitSubpartition_list(OBParser.Subpartition_listContext ctx);
	T visitHash_partition_element(OBParser.Hash_partition_elementContext ctx);
	T visitOpt_range_partition_list(OBParser.Opt_range_partition_listContext ctx);
	T visitRange_partition_list(OBParser.Range_partition_listContext ctx);
	T visitRange_partition_element(OBParser.Range_partition_elementContext ctx);
	T visitOpt_list_partition_list(OBParser.Opt_list_partition_listContext ctx);
	T visitList_partition_list(OBParser.List_partition_listContext ctx);
	T visitList_partition_element(OBParser.List_partition_elementContext ctx);
	T visitOpt_hash_subpartition_list(OBParser.Opt_hash_subpartition_listContext ctx);
	T visitHash_subpartition_list(OBParser.Hash_subpartition_listContext ctx);
	T visitPartition_attributes_option(OBParser.Partition_attributes_optionContext ctx);
	T visitHash_subpartition_element(OBParser.Hash_subpartition_elementContext ctx);
	T visitOpt_range_subpartition_list(OBParser.Opt_range_subpartition_listContext ctx);
	T visitRange_subpartition_list(OBParser.Range_subpartition_listContext ctx);
	T visitRange_subpartition_element(OBParser.Range_subpartition_elementContext ctx);
	T visitOpt_list_subpartition_list(OBParser.Opt_list_subpartition_listContext ctx);
	T visitList_subpartition_list(OBParser.List_subpartition_listContext ctx);
	T visitList_subpartition_element(OBParser.List_subpartition_elementContext ctx);
	T visitList_partition_expr(OBParser.List_partition_exprContext ctx);
	T visitList_expr(OBParser.List_exprContext ctx);
	T visitRange_partition_expr(OBParser.Range_partition_exprContext ctx);
	T visitRange_expr_list(OBParser.Range_expr_listContext ctx);
	T visitRange_expr(OBParser.Range_exprContext ctx);
	T visitInt_or_decimal(OBParser.Int_or_decimalContext ctx);
	T visitIndex_or_heap(OBParser.Index_or_heapContext ctx);
	T visitTg_hash_partition_option(OBParser.Tg_hash_partition_optionContext ctx);
	T visitTg_key_partition_option(OBParser.Tg_key_partition_optionContext ctx);
	T visitTg_range_partition_option(OBParser.Tg_range_partition_optionContext ctx);
	T visitTg_list_partition_option(OBParser.Tg_list_partition_optionContext ctx);
	T visitTg_subpartition_option(OBParser.Tg_subpartition_optionContext ctx);
	T visitTg_subpartition_template_option(OBParser.Tg_subpartition_template_optionContext ctx);
	T visitTg_subpartition_individual_option(OBParser.Tg_subpartition_individual_optionContext ctx);
	T visitRow_format_option(OBParser.Row_format_optionContext ctx);
	T visitExternal_properties_list(OBParser.External_properties_listContext ctx);
	T visitExternal_properties(OBParser.External_propertiesContext ctx);
	T visitExternal_properties_key(OBParser.External_properties_keyContext ctx);
	T visitExternal_file_format_list(OBParser.External_file_format_listContext ctx);
	T visitExternal_file_format(OBParser.External_file_formatContext ctx);
	T visitCreate_tablegroup_stmt(OBParser.Create_tablegroup_stmtContext ctx);
	T visitDrop_tablegroup_stmt(OBParser.Drop_tablegroup_stmtContext ctx);
	T visitAlter_tablegroup_stmt(OBParser.Alter_tablegroup_stmtContext ctx);
	T visitTablegroup_option_list_space_seperated(OBParser.Tablegroup_option_list_space_seperatedContext ctx);
	T visitTablegroup_option_list(OBParser.Tablegroup_option_listContext ctx);
	T visitTablegroup_option(OBParser.Tablegroup_optionContext ctx);
	T visitAlter_tablegroup_actions(OBParser.Alter_tablegroup_actionsContext ctx);
	T visitAlter_tablegroup_action(OBParser.Alter_tablegroup_actionContext ctx);
	T visitDefault_tablegroup(OBParser.Default_tablegroupContext ctx);
	T visitCreate_view_stmt(OBParser.Create_view_stmtContext ctx);
	T visitCreate_mview_stmt(OBParser.Create_mview_stmtContext ctx);
	T visitCreate_mview_opts(OBParser.Create_mview_optsContext ctx);
	T visitQuery_rewrite_clause(OBParser.Query_rewrite_clauseContext ctx);
	T visitOn_query_computation_clause(OBParser.On_query_computation_clauseContext ctx);
	T visitMview_refresh_opt(OBParser.Mview_refresh_optContext ctx);
	T visitMv_refresh_on_clause(OBParser.Mv_refresh_on_clauseContext ctx);
	T visitMv_refresh_method(OBParser.Mv_refresh_methodContext ctx);
	T visitMv_refresh_mode(OBParser.Mv_refresh_modeContext ctx);
	T visitMv_refresh_interval(OBParser.Mv_refresh_intervalContext ctx);
	T visitMv_start_clause(OBParser.Mv_start_clauseContext ctx);
	T visitMv_next_clause(OBParser.Mv_next_clauseContext ctx);
	T visitView_attribute(OBParser.View_attributeContext ctx);
	T visitView_check_option(OBParser.View_check_optionContext ctx);
	T visitView_algorithm(OBParser.View_algorithmContext ctx);
	T visitView_select_stmt(OBParser.View_select_stmtContext ctx);
	T visitView_name(OBParser.View_nameContext ctx);
	T visitMv_column_list(OBParser.Mv_column_listContext ctx);
	T visitOpt_tablet_id(OBParser.Opt_tablet_idContext ctx);
	T visitOpt_tablet_id_no_empty(OBParser.Opt_tablet_id_no_emptyContext ctx);
	T visitCreate_index_stmt(OBParser.Create_index_stmtContext ctx);
	T visitIndex_name(OBParser.Index_nameContext ctx);
	T visitCheck_state(OBParser.Check_stateContext ctx);
	T visitOpt_constraint_name(OBParser.Opt_constraint_nameContext ctx);
	T visitConstraint_name(OBParser.Constraint_nameContext ctx);
	T visitSort_column_list(OBParser.Sort_column_listContext ctx);
	T visitSort_column_key(OBParser.Sort_column_keyContext ctx);
	T visitOpt_index_options(OBParser.Opt_index_optionsContext ctx);
	T visitIndex_option(OBParser.Index_optionContext ctx);
	T visitIndex_using_algorithm(OBParser.Index_using_algorithmContext ctx);
	T visitCreate_mlog_stmt(OBParser.Create_mlog_stmtContext ctx);
	T visitOpt_mlog_options(OBParser.Opt_mlog_optionsContext ctx);
	T visitMlog_option(OBParser.Mlog_optionContext ctx);
	T visitMlog_with_values(OBParser.Mlog_with_valuesContext ctx);
	T visitMlog_with_special_columns(OBParser.Mlog_with_special_columnsContext ctx);
	T visitMlog_with_special_column_list(OBParser.Mlog_with_special_column_listContext ctx);
	T visitMlog_with_special_column(OBParser.Mlog_with_special_columnContext ctx);
	T visitMlog_with_reference_columns(OBParser.Mlog_with_reference_columnsContext ctx);
	T visitMlog_with_reference_column_list(OBParser.Mlog_with_reference_column_listContext ctx);
	T visitMlog_with_reference_column(OBParser.Mlog_with_reference_columnContext ctx);
	T visitMlog_including_or_excluding(OBParser.Mlog_including_or_excludingContext ctx);
	T visitMlog_purge_values(OBParser.Mlog_purge_valuesContext ctx);
	T visitMlog_purge_immediate_sync_or_async(OBParser.Mlog_purge_immediate_sync_or_asyncContext ctx);
	T visitMlog_purge_start(OBParser.Mlog_purge_startContext ctx);
	T visitMlog_purge_next(OBParser.Mlog_purge_nextContext ctx);
	T visitDrop_mlog_stmt(OBParser.Drop_mlog_stmtContext ctx);
	T visitDrop_table_stmt(OBParser.Drop_table_stmtContext ctx);
	T visitTable_or_tables(OBParser.Table_or_tablesContext ctx);
	T visitDrop_view_stmt(OBParser.Drop_view_stmtContext ctx);
	T visitTable_list(OBParser.Table_listContext ctx);
	T visitDrop_index_stmt(OBParser.Drop_index_stmtContext ctx);
	/**
	 * ctx.getRuleIndex returns the parser's rule number for the node. An overridden visitChildren
	 * can use it to handle whole families of rules in one place, instead of repeating logic in
	 * many of these methods.
	 */
	T visitInsert_stmt(OBParser.Insert_stmtContext ctx);
	T visitSingle_table_insert(OBParser.Single_table_insertContext ctx);
	T visitValues_clause(OBParser.Values_clauseContext ctx);
	T visitValue_or_values(OBParser.Value_or_valuesContext ctx);
	T visitReplace_with_opt_hint(OBParser.Replace_with_opt_hintContext ctx);
	T visitInsert_with_opt_hint(OBParser.Insert_with_opt_hintContext ctx);
	T visitColumn_list(OBParser.Column_listContext ctx);
	T visitInsert_vals_list(OBParser.Insert_vals_listContext ctx);
	T visitInsert_vals(OBParser.Insert_valsContext ctx);
	T visitExpr_or_default(OBParser.Expr_or_defaultContext ctx);
	T visitSelect_stmt(OBParser.Select_stmtContext ctx);
	/**
	 * Each nested visit adds Java stack frames. Deeply nested input, such as many levels of
	 * parentheses or subqueries, can therefore end in StackOverflowError during the walk, even
	 * when parsing succeeded.
	 */
	T visitSelect_with_parens(OBParser.Select_with_parensContext ctx);
	T visitSelect_no_parens(OBParser.Select_no_parensContext ctx);
	T visitNo_table_select(OBParser.No_table_selectContext ctx);
	T visitSelect_clause(OBParser.Select_clauseContext ctx);
	T visitSelect_clause_set_with_order_and_limit(OBParser.Select_clause_set_with_order_and_limitContext ctx);
	T visitSelect_clause_set(OBParser.Select_clause_setContext ctx);
	T visitSelect_clause_set_right(OBParser.Select_clause_set_rightContext ctx);
	T visitSelect_clause_set_left(OBParser.Select_clause_set_leftContext ctx);
	T visitNo_table_select_with_order_and_limit(OBParser.No_table_select_with_order_and_limitContext ctx);
	T visitOpt_approx(OBParser.Opt_approxContext ctx);
	T visitSimple_select_with_order_and_limit(OBParser.Simple_select_with_order_and_limitContext ctx);
	T visitSelect_with_parens_with_order_and_limit(OBParser.Select_with_parens_with_order_and_limitContext ctx);
	T visitSelect_with_opt_hint(OBParser.Select_with_opt_hintContext ctx);
	T visitUpdate_with_opt_hint(OBParser.Update_with_opt_hintContext ctx);
	T visitDelete_with_opt_hint(OBParser.Delete_with_opt_hintContext ctx);
	T visitSimple_select(OBParser.Simple_selectContext ctx);
	T visitSet_type_union(OBParser.Set_type_unionContext ctx);
	T visitSet_type_other(OBParser.Set_type_otherContext ctx);
	T visitSet_type(OBParser.Set_typeContext ctx);
	T visitSet_expression_option(OBParser.Set_expression_optionContext ctx);
	T visitOpt_hint_value(OBParser.Opt_hint_valueContext ctx);
	T visitLimit_clause(OBParser.Limit_clauseContext ctx);
	T visitInto_clause(OBParser.Into_clauseContext ctx);
	T visitInto_opt(OBParser.Into_optContext ctx);
	T visitInto_var_list(OBParser.Into_var_listContext ctx);
	T visitInto_var(OBParser.Into_varContext ctx);
	T visitField_opt(OBParser.Field_optContext ctx);
	T visitField_term_list(OBParser.Field_term_listContext ctx);
	T visitField_term(OBParser.Field_termContext ctx);
	T visitFile_opt(OBParser.File_optContext ctx);
	T visitFile_option_list(OBParser.File_option_listContext ctx);
	T visitFile_option(OBParser.File_optionContext ctx);
	T visitFile_partition_opt(OBParser.File_partition_optContext ctx);
	T visitFile_size_const(OBParser.File_size_constContext ctx);
	T visitLine_opt(OBParser.Line_optContext ctx);
	T visitLine_term_list(OBParser.Line_term_listContext ctx);
	T visitLine_term(OBParser.Line_termContext ctx);
	T visitHint_list_with_end(OBParser.Hint_list_with_endContext ctx);
	T visitOpt_hint_list(OBParser.Opt_hint_listContext ctx);
	T visitHint_options(OBParser.Hint_optionsContext ctx);
	T visitName_list(OBParser.Name_listContext ctx);
	T visitHint_option(OBParser.Hint_optionContext ctx);
	T visitConsistency_level(OBParser.Consistency_levelContext ctx);
	T visitUse_plan_cache_type(OBParser.Use_plan_cache_typeContext ctx);
	T visitUse_jit_type(OBParser.Use_jit_typeContext ctx);
	T visitDistribute_method(OBParser.Distribute_methodContext ctx);
	T visitLimit_expr(OBParser.Limit_exprContext ctx);
	T visitFor_update_clause(OBParser.For_update_clauseContext ctx);
	T visitOpt_lock_in_share_mode(OBParser.Opt_lock_in_share_modeContext ctx);
	T visitOpt_for_update_wait(OBParser.Opt_for_update_waitContext ctx);
	T visitParameterized_trim(OBParser.Parameterized_trimContext ctx);
	T visitGroupby_clause(OBParser.Groupby_clauseContext ctx);
	T visitSort_list_for_group_by(OBParser.Sort_list_for_group_byContext ctx);
	T visitSort_key_for_group_by(OBParser.Sort_key_for_group_byContext ctx);
	T visitOrder_by(OBParser.Order_byContext ctx);
	T visitSort_list(OBParser.Sort_listContext ctx);
	T visitSort_key(OBParser.Sort_keyContext ctx);
	T visitQuery_expression_option_list(OBParser.Query_expression_option_listContext ctx);
	T visitQuery_expression_option(OBParser.Query_expression_optionContext ctx);
	T visitProjection(OBParser.ProjectionContext ctx);
	T visitSelect_expr_list(OBParser.Select_expr_listContext ctx);
	T visitFrom_list(OBParser.From_listContext ctx);
	T visitTable_references(OBParser.Table_referencesContext ctx);
	T visitTable_references_paren(OBParser.Table_references_parenContext ctx);
	T visitTable_reference(OBParser.Table_referenceContext ctx);
	T visitTable_factor(OBParser.Table_factorContext ctx);
	T visitTbl_name(OBParser.Tbl_nameContext ctx);
	T visitDml_table_name(OBParser.Dml_table_nameContext ctx);
	T visitSeed(OBParser.SeedContext ctx);
	T visitSample_percent(OBParser.Sample_percentContext ctx);
	T visitSample_clause(OBParser.Sample_clauseContext ctx);
	T visitTable_subquery(OBParser.Table_subqueryContext ctx);
	T visitTable_subquery_alias(OBParser.Table_subquery_aliasContext ctx);
	T visitUse_partition(OBParser.Use_partitionContext ctx);
	T visitExternal_table_partitions(OBParser.External_table_partitionsContext ctx);
	T visitExternal_table_partition(OBParser.External_table_partitionContext ctx);
	T visitUse_flashback(OBParser.Use_flashbackContext ctx);
	T visitIndex_hint_type(OBParser.Index_hint_typeContext ctx);
	T visitKey_or_index(OBParser.Key_or_indexContext ctx);
	T visitIndex_hint_scope(OBParser.Index_hint_scopeContext ctx);
	T visitIndex_element(OBParser.Index_elementContext ctx);
	T visitIndex_list(OBParser.Index_listContext ctx);
	T visitIndex_hint_definition(OBParser.Index_hint_definitionContext ctx);
	T visitIndex_hint_list(OBParser.Index_hint_listContext ctx);
	/**
	 * Several of these methods can be reached from many different parents, so the same context
	 * type can stand in more than one role. A result that depends on the role has to come from
	 * state that the caller sets before visiting.
	 */
	T visitRelation_factor(OBParser.Relation_factorContext ctx);
	T visitRelation_with_star_list(OBParser.Relation_with_star_listContext ctx);
	T visitRelation_factor_with_star(OBParser.Relation_factor_with_starContext ctx);
	T visitNormal_relation_factor(OBParser.Normal_relation_factorContext ctx);
	T visitDot_relation_factor(OBParser.Dot_relation_factorContext ctx);
	T visitRelation_factor_in_hint(OBParser.Relation_factor_in_hintContext ctx);
	T visitQb_name_option(OBParser.Qb_name_optionContext ctx);
	T visitRelation_factor_in_hint_list(OBParser.Relation_factor_in_hint_listContext ctx);
	T visitRelation_sep_option(OBParser.Relation_sep_optionContext ctx);
	T visitRelation_factor_in_pq_hint(OBParser.Relation_factor_in_pq_hintContext ctx);
	T visitRelation_factor_in_leading_hint(OBParser.Relation_factor_in_leading_hintContext ctx);
	T visitRelation_factor_in_leading_hint_list(OBParser.Relation_factor_in_leading_hint_listContext ctx);
	T visitRelation_factor_in_leading_hint_list_entry(OBParser.Relation_factor_in_leading_hint_list_entryContext ctx);
	T visitRelation_factor_in_use_join_hint_list(OBParser.Relation_factor_in_use_join_hint_listContext ctx);
	T visitTracing_num_list(OBParser.Tracing_num_listContext ctx);
	T visitJoin_condition(OBParser.Join_conditionContext ctx);
	T visitJoined_table(OBParser.Joined_tableContext ctx);
	T visitNatural_join_type(OBParser.Natural_join_typeContext ctx);
	T visitInner_join_type(OBParser.Inner_join_typeContext ctx);
	T visitOuter_join_type(OBParser.Outer_join_typeContext ctx);
	T visitWith_clause(OBParser.With_clauseContext ctx);
	T visitWith_list(OBParser.With_listContext ctx);
	T visitCommon_table_expr(OBParser.Common_table_exprContext ctx);
	T visitAlias_name_list(OBParser.Alias_name_listContext ctx);
	T visitColumn_alias_name(OBParser.Column_alias_nameContext ctx);
	T visitTable_values_clause(OBParser.Table_values_clauseContext ctx);
	T visitTable_values_clause_with_order_by_and_limit(OBParser.Table_values_clause_with_order_by_and_limitContext ctx);
	T visitValues_row_list(OBParser.Values_row_listContext ctx);
	T visitRow_value(OBParser.Row_valueContext ctx);
	T visitAnalyze_stmt(OBParser.Analyze_stmtContext ctx);
	T visitAnalyze_statistics_clause(OBParser.Analyze_statistics_clauseContext ctx);
	T visitOpt_analyze_for_clause_list(OBParser.Opt_analyze_for_clause_listContext ctx);
	T visitOpt_analyze_for_clause_element(OBParser.Opt_analyze_for_clause_elementContext ctx);
	T visitSample_option(OBParser.Sample_optionContext ctx);
	T visitFor_all(OBParser.For_allContext ctx);
	T visitSize_clause(OBParser.Size_clauseContext ctx);
	T visitFor_columns(OBParser.For_columnsContext ctx);
	T visitFor_columns_list(OBParser.For_columns_listContext ctx);
	T visitFor_columns_item(OBParser.For_columns_itemContext ctx);
	T visitColumn_clause(OBParser.Column_clauseContext ctx);
	T visitCreate_outline_stmt(OBParser.Create_outline_stmtContext ctx);
	T visitAlter_outline_stmt(OBParser.Alter_outline_stmtContext ctx);
	T visitDrop_outline_stmt(OBParser.Drop_outline_stmtContext ctx);
	T visitExplain_stmt(OBParser.Explain_stmtContext ctx);
	T visitExplain_or_desc(OBParser.Explain_or_descContext ctx);
	T visitExplainable_stmt(OBParser.Explainable_stmtContext ctx);
	T visitFormat_name(OBParser.Format_nameContext ctx);
	T visitShow_stmt(OBParser.Show_stmtContext ctx);
	T visitCheck_table_options(OBParser.Check_table_optionsContext ctx);
	T visitCheck_table_option(OBParser.Check_table_optionContext ctx);
	T visitGet_diagnostics_stmt(OBParser.Get_diagnostics_stmtContext ctx);
	T visitGet_condition_diagnostics_stmt(OBParser.Get_condition_diagnostics_stmtContext ctx);
	T visitCondition_arg(OBParser.Condition_argContext ctx);
	T visitCondition_information_item_list(OBParser.Condition_information_item_listContext ctx);
	T visitCondition_information_item(OBParser.Condition_information_itemContext ctx);
	T visitCondition_information_item_name(OBParser.Condition_information_item_nameContext ctx);
	T visitGet_statement_diagnostics_stmt(OBParser.Get_statement_diagnostics_stmtContext ctx);
	T visitStatement_information_item_list(OBParser.Statement_information_item_listContext ctx);
	T visitStatement_information_item(OBParser.Statement_information_itemContext ctx);
	T visitStatement_information_item_name(OBParser.Statement_information_item_nameContext ctx);
	T visitDatabases_or_schemas(OBParser.Databases_or_schemasContext ctx);
	T visitOpt_for_grant_user(OBParser.Opt_for_grant_userContext ctx);
	T visitOpt_storage(OBParser.Opt_storageContext ctx);
	T visitColumns_or_fields(OBParser.Columns_or_fieldsContext ctx);
	T visitDatabase_or_schema(OBParser.Database_or_schemaContext ctx);
	T visitIndex_or_indexes_or_keys(OBParser.Index_or_indexes_or_keysContext ctx);
	T visitFrom_or_in(OBParser.From_or_inContext ctx);
	T visitCalibration_info_list(OBParser.Calibration_info_listContext ctx);
	T visitOpt_show_engine(OBParser.Opt_show_engineContext ctx);
	T visitHelp_stmt(OBParser.Help_stmtContext ctx);
	T visitCreate_tablespace_stmt(OBParser.Create_tablespace_stmtContext ctx);
	T visitPermanent_tablespace(OBParser.Permanent_tablespaceContext ctx);
	T visitPermanent_tablespace_option(OBParser.Permanent_tablespace_optionContext ctx);
	T visitOpt_tablespace_option(OBParser.Opt_tablespace_optionContext ctx);
	T visitOpt_tablespace_engine(OBParser.Opt_tablespace_engineContext ctx);
	T visitDrop_tablespace_stmt(OBParser.Drop_tablespace_stmtContext ctx);
	T visitAlter_tablespace_options(OBParser.Alter_tablespace_optionsContext ctx);
	T visitAlter_tablespace_action(OBParser.Alter_tablespace_actionContext ctx);
	T visitAlter_tablespace_actions(OBParser.Alter_tablespace_actionsContext ctx);
	T visitOpt_alter_tablespace_options(OBParser.Opt_alter_tablespace_optionsContext ctx);
	T visitOpt_alter_tablespace_option(OBParser.Opt_alter_tablespace_optionContext ctx);
	T visitAlter_tablespace_stmt(OBParser.Alter_tablespace_stmtContext ctx);
	T visitRotate_master_key_stmt(OBParser.Rotate_master_key_stmtContext ctx);
	T visitPermanent_tablespace_options(OBParser.Permanent_tablespace_optionsContext ctx);
	T visitOpt_tablespace_options(OBParser.Opt_tablespace_optionsContext ctx);
	T visitCreate_user_stmt(OBParser.Create_user_stmtContext ctx);
	T visitUser_specification_list(OBParser.User_specification_listContext ctx);
	T visitUser_specification(OBParser.User_specificationContext ctx);
	T visitUser_specification_without_password(OBParser.User_specification_without_passwordContext ctx);
	T visitUser_specification_with_password(OBParser.User_specification_with_passwordContext ctx);
	T visitRequire_specification(OBParser.Require_specificationContext ctx);
	T visitResource_option_list(OBParser.Resource_option_listContext ctx);
	T visitResource_option(OBParser.Resource_optionContext ctx);
	T visitTls_option_list(OBParser.Tls_option_listContext ctx);
	T visitTls_option(OBParser.Tls_optionContext ctx);
	T visitUser(OBParser.UserContext ctx);
	T visitOpt_host_name(OBParser.Opt_host_nameContext ctx);
	T visitUser_host_or_current_user(OBParser.User_host_or_current_userContext ctx);
	T visitUser_with_host_name(OBParser.User_with_host_nameContext ctx);
	T visitPassword(OBParser.PasswordContext ctx);
	T visitDrop_user_stmt(OBParser.Drop_user_stmtContext ctx);
	T visitUser_list(OBParser.User_listContext ctx);
	T visitCreate_role_stmt(OBParser.Create_role_stmtContext ctx);
	T visitRole_list(OBParser.Role_listContext ctx);
	T visitUser_specification_without_password_list(OBParser.User_specification_without_password_listContext ctx);
	T visitDrop_role_stmt(OBParser.Drop_role_stmtContext ctx);
	T visitRole_with_host(OBParser.Role_with_hostContext ctx);
	T visitRole(OBParser.RoleContext ctx);
	T visitSet_password_stmt(OBParser.Set_password_stmtContext ctx);
	T visitOpt_for_user(OBParser.Opt_for_userContext ctx);
	T visitRename_user_stmt(OBParser.Rename_user_stmtContext ctx);
	T visitRename_info(OBParser.Rename_infoContext ctx);
	T visitRename_list(OBParser.Rename_listContext ctx);
	T visitLock_user_stmt(OBParser.Lock_user_stmtContext ctx);
	T visitLock_spec_mysql57(OBParser.Lock_spec_mysql57Context ctx);
	T visitLock_tables_stmt(OBParser.Lock_tables_stmtContext ctx);
	T visitUnlock_tables_stmt(OBParser.Unlock_tables_stmtContext ctx);
	T visitLock_table_list(OBParser.Lock_table_listContext ctx);
	T visitLock_table(OBParser.Lock_tableContext ctx);
	T visitLock_type(OBParser.Lock_typeContext ctx);
	T visitCreate_sequence_stmt(OBParser.Create_sequence_stmtContext ctx);
	T visitSequence_option_list(OBParser.Sequence_option_listContext ctx);
	T visitSequence_option(OBParser.Sequence_optionContext ctx);
	T visitSimple_num(OBParser.Simple_numContext ctx);
	T visitDrop_sequence_stmt(OBParser.Drop_sequence_stmtContext ctx);
	T visitAlter_sequence_stmt(OBParser.Alter_sequence_stmtContext ctx);
	T visitCreate_dblink_stmt(OBParser.Create_dblink_stmtContext ctx);
	T visitDrop_dblink_stmt(OBParser.Drop_dblink_stmtContext ctx);
	T visitBegin_stmt(OBParser.Begin_stmtContext ctx);
	T visitXa_begin_stmt(OBParser.Xa_begin_stmtContext ctx);
	T visitXa_end_stmt(OBParser.Xa_end_stmtContext ctx);
	T visitXa_prepare_stmt(OBParser.Xa_prepare_stmtContext ctx);
	T visitXa_commit_stmt(OBParser.Xa_commit_stmtContext ctx);
	T visitXa_rollback_stmt(OBParser.Xa_rollback_stmtContext ctx);
	T visitCommit_stmt(OBParser.Commit_stmtContext ctx);
	T visitRollback_stmt(OBParser.Rollback_stmtContext ctx);
	T visitKill_stmt(OBParser.Kill_stmtContext ctx);
	/**
	 * An exception thrown from any method here unwinds the whole walk, and visit returns no
	 * partial result. Recording problems in a field and returning a neutral value lets a single
	 * pass report several of them.
	 */
	T visitGrant_stmt(OBParser.Grant_stmtContext ctx);
	T visitGrant_privileges(OBParser.Grant_privilegesContext ctx);
	T visitRole_or_priv_list(OBParser.Role_or_priv_listContext ctx);
	T visitRole_or_priv(OBParser.Role_or_privContext ctx);
	T visitObject_type(OBParser.Object_typeContext ctx);
	T visitPriv_level(OBParser.Priv_levelContext ctx);
	T visitGrant_options(OBParser.Grant_optionsContext ctx);
	T visitRevoke_stmt(OBParser.Revoke_stmtContext ctx);
	T visitPrepare_stmt(OBParser.Prepare_stmtContext ctx);
	T visitStmt_name(OBParser.Stmt_nameContext ctx);
	T visitPreparable_stmt(OBParser.Preparable_stmtContext ctx);
	T visitVariable_set_stmt(OBParser.Variable_set_stmtContext ctx);
	T visitSys_var_and_val_list(OBParser.Sys_var_and_val_listContext ctx);
	T visitVar_and_val_list(OBParser.Var_and_val_listContext ctx);
	T visitSet_expr_or_default(OBParser.Set_expr_or_defaultContext ctx);
	T visitVar_and_val(OBParser.Var_and_valContext ctx);
	T visitSys_var_and_val(OBParser.Sys_var_and_valContext ctx);
	T visitScope_or_scope_alias(OBParser.Scope_or_scope_aliasContext ctx);
	T visitTo_or_eq(OBParser.To_or_eqContext ctx);
	T visitSet_role_stmt(OBParser.Set_role_stmtContext ctx);
	T visitDefault_set_role_clause(OBParser.Default_set_role_clauseContext ctx);
	T visitSet_role_clause(OBParser.Set_role_clauseContext ctx);
	T visitExecute_stmt(OBParser.Execute_stmtContext ctx);
	T visitArgument_list(OBParser.Argument_listContext ctx);
	T visitArgument(OBParser.ArgumentContext ctx);
	T visitDeallocate_prepare_stmt(OBParser.Deallocate_prepare_stmtContext ctx);
	T visitDeallocate_or_drop(OBParser.Deallocate_or_dropContext ctx);
	T visitTruncate_table_stmt(OBParser.Truncate_table_stmtContext ctx);
	T visitAudit_stmt(OBParser.Audit_stmtContext ctx);
	T visitAudit_or_noaudit(OBParser.Audit_or_noauditContext ctx);
	T visitAudit_clause(OBParser.Audit_clauseContext ctx);
	T visitAudit_operation_clause(OBParser.Audit_operation_clauseContext ctx);
	T visitAudit_all_shortcut_list(OBParser.Audit_all_shortcut_listContext ctx);
	T visitAuditing_on_clause(OBParser.Auditing_on_clauseContext ctx);
	T visitAudit_user_list(OBParser.Audit_user_listContext ctx);
	T visitAudit_user_with_host_name(OBParser.Audit_user_with_host_nameContext ctx);
	T visitAudit_user(OBParser.Audit_userContext ctx);
	T visitAuditing_by_user_clause(OBParser.Auditing_by_user_clauseContext ctx);
	T visitOp_audit_tail_clause(OBParser.Op_audit_tail_clauseContext ctx);
	T visitAudit_by_session_access_option(OBParser.Audit_by_session_access_optionContext ctx);
	T visitAudit_whenever_option(OBParser.Audit_whenever_optionContext ctx);
	T visitAudit_all_shortcut(OBParser.Audit_all_shortcutContext ctx);
	T visitRename_table_stmt(OBParser.Rename_table_stmtContext ctx);
	T visitRename_table_actions(OBParser.Rename_table_actionsContext ctx);
	T visitRename_table_action(OBParser.Rename_table_actionContext ctx);
	T visitAlter_table_stmt(OBParser.Alter_table_stmtContext ctx);
	T visitAlter_external_table_action(OBParser.Alter_external_table_actionContext ctx);
	T visitAdd_external_table_partition_actions(OBParser.Add_external_table_partition_actionsContext ctx);
	T visitAdd_external_table_partition_action(OBParser.Add_external_table_partition_actionContext ctx);
	T visitAlter_table_actions(OBParser.Alter_table_actionsContext ctx);
	T visitAlter_table_action(OBParser.Alter_table_actionContext ctx);
	T visitAlter_constraint_option(OBParser.Alter_constraint_optionContext ctx);
	T visitAlter_partition_option(OBParser.Alter_partition_optionContext ctx);
	T visitOpt_partition_range_or_list(OBParser.Opt_partition_range_or_listContext ctx);
	T visitAlter_tg_partition_option(OBParser.Alter_tg_partition_optionContext ctx);
	T visitDrop_partition_name_list(OBParser.Drop_partition_name_listContext ctx);
	T visitModify_partition_info(OBParser.Modify_partition_infoContext ctx);
	T visitModify_tg_partition_info(OBParser.Modify_tg_partition_infoContext ctx);
	T visitAlter_index_option(OBParser.Alter_index_optionContext ctx);
	T visitVisibility_option(OBParser.Visibility_optionContext ctx);
	T visitAlter_column_group_action(OBParser.Alter_column_group_actionContext ctx);
	T visitAlter_column_option(OBParser.Alter_column_optionContext ctx);
	T visitAlter_tablegroup_option(OBParser.Alter_tablegroup_optionContext ctx);
	T visitAlter_column_behavior(OBParser.Alter_column_behaviorContext ctx);
	T visitFlashback_stmt(OBParser.Flashback_stmtContext ctx);
	T visitPurge_stmt(OBParser.Purge_stmtContext ctx);
	T visitOptimize_stmt(OBParser.Optimize_stmtContext ctx);
	T visitDump_memory_stmt(OBParser.Dump_memory_stmtContext ctx);
	/**
	 * When the implementation extends AbstractParseTreeVisitor, visitChildren asks
	 * shouldVisitNextChild(node, currentResult) before each child. Overriding that method stops
	 * the walk of a node early, for example once a sought value has been found.
	 */
	T visitAlter_system_stmt(OBParser.Alter_system_stmtContext ctx);
	T visitOpt_sql_throttle_using_cond(OBParser.Opt_sql_throttle_using_condContext ctx);
	T visitSql_throttle_one_or_more_metrics(OBParser.Sql_throttle_one_or_more_metricsContext ctx);
	T visitSql_throttle_metric(OBParser.Sql_throttle_metricContext ctx);
	T visitChange_tenant_name_or_tenant_id(OBParser.Change_tenant_name_or_tenant_idContext ctx);
	T visitCache_type(OBParser.Cache_typeContext ctx);
	T visitBalance_task_type(OBParser.Balance_task_typeContext ctx);
	T visitTenant_list_tuple(OBParser.Tenant_list_tupleContext ctx);
	T visitTenant_name_list(OBParser.Tenant_name_listContext ctx);
	T visitBackup_tenant_name_list(OBParser.Backup_tenant_name_listContext ctx);
	T visitFlush_scope(OBParser.Flush_scopeContext ctx);
	T visitServer_info_list(OBParser.Server_info_listContext ctx);
	T visitServer_info(OBParser.Server_infoContext ctx);
	T visitShared_storage_info(OBParser.Shared_storage_infoContext ctx);
	T visitServer_action(OBParser.Server_actionContext ctx);
	T visitServer_list(OBParser.Server_listContext ctx);
	T visitZone_action(OBParser.Zone_actionContext ctx);
	T visitIp_port(OBParser.Ip_portContext ctx);
	T visitZone_desc(OBParser.Zone_descContext ctx);
	T visitPolicy_name(OBParser.Policy_nameContext ctx);
	T visitServer_or_zone(OBParser.Server_or_zoneContext ctx);
	T visitAdd_or_alter_zone_option(OBParser.Add_or_alter_zone_optionContext ctx);
	T visitAdd_or_alter_zone_options(OBParser.Add_or_alter_zone_optionsContext ctx);
	T visitAlter_or_change_or_modify(OBParser.Alter_or_change_or_modifyContext ctx);
	T visitOpt_path_info(OBParser.Opt_path_infoContext ctx);
	T visitOpt_storage_use_for(OBParser.Opt_storage_use_forContext ctx);
	T visitOpt_scope_type(OBParser.Opt_scope_typeContext ctx);
	T visitPartition_id_desc(OBParser.Partition_id_descContext ctx);
	T visitLs(OBParser.LsContext ctx);
	T visitLs_server_or_server_or_zone_or_tenant(OBParser.Ls_server_or_server_or_zone_or_tenantContext ctx);
	T visitMigrate_action(OBParser.Migrate_actionContext ctx);
	T visitChange_actions(OBParser.Change_actionsContext ctx);
	T visitChange_action(OBParser.Change_actionContext ctx);
	T visitReplica_type(OBParser.Replica_typeContext ctx);
	T visitMemstore_percent(OBParser.Memstore_percentContext ctx);
	T visitSuspend_or_resume(OBParser.Suspend_or_resumeContext ctx);
	T visitBaseline_id_expr(OBParser.Baseline_id_exprContext ctx);
	T visitSql_id_expr(OBParser.Sql_id_exprContext ctx);
	T visitSql_id_or_schema_id_expr(OBParser.Sql_id_or_schema_id_exprContext ctx);
	T visitNamespace_expr(OBParser.Namespace_exprContext ctx);
	T visitBaseline_asgn_factor(OBParser.Baseline_asgn_factorContext ctx);
	T visitTenant_name(OBParser.Tenant_nameContext ctx);
	T visitCache_name(OBParser.Cache_nameContext ctx);
	T visitFile_id(OBParser.File_idContext ctx);
	T visitCancel_task_type(OBParser.Cancel_task_typeContext ctx);
	T visitAlter_system_set_parameter_actions(OBParser.Alter_system_set_parameter_actionsContext ctx);
	T visitAlter_system_set_parameter_action(OBParser.Alter_system_set_parameter_actionContext ctx);
	T visitAlter_system_settp_actions(OBParser.Alter_system_settp_actionsContext ctx);
	T visitSettp_option(OBParser.Settp_optionContext ctx);
	T visitCluster_role(OBParser.Cluster_roleContext ctx);
	T visitPartition_role(OBParser.Partition_roleContext ctx);
	T visitLs_role(OBParser.Ls_roleContext ctx);
	T visitUpgrade_action(OBParser.Upgrade_actionContext ctx);
	T visitMock_stmt(OBParser.Mock_stmtContext ctx);
	T visitPlugin_name(OBParser.Plugin_nameContext ctx);
	T visitInstall_plugin_stmt(OBParser.Install_plugin_stmtContext ctx);
	T visitUninstall_plugin_stmt(OBParser.Uninstall_plugin_stmtContext ctx);
	T visitFlush_stmt(OBParser.Flush_stmtContext ctx);
	T visitFlush_options(OBParser.Flush_optionsContext ctx);
	T visitFlush_options_list(OBParser.Flush_options_listContext ctx);
	T visitFlush_option(OBParser.Flush_optionContext ctx);
	T visitHandler_stmt(OBParser.Handler_stmtContext ctx);
	T visitHandler_read_or_scan(OBParser.Handler_read_or_scanContext ctx);
	T visitHandler_scan_function(OBParser.Handler_scan_functionContext ctx);
	T visitHandler_rkey_function(OBParser.Handler_rkey_functionContext ctx);
	T visitHandler_rkey_mode(OBParser.Handler_rkey_modeContext ctx);
	T visitShow_plugin_stmt(OBParser.Show_plugin_stmtContext ctx);
	T visitCreate_server_stmt(OBParser.Create_server_stmtContext ctx);
	T visitServer_options_list(OBParser.Server_options_listContext ctx);
	T visitServer_option(OBParser.Server_optionContext ctx);
	T visitAlter_server_stmt(OBParser.Alter_server_stmtContext ctx);
	T visitDrop_server_stmt(OBParser.Drop_server_stmtContext ctx);
	T visitCreate_logfile_group_stmt(OBParser.Create_logfile_group_stmtContext ctx);
	T visitLogfile_group_info(OBParser.Logfile_group_infoContext ctx);
	T visitAdd_log_file(OBParser.Add_log_fileContext ctx);
	T visitLg_undofile(OBParser.Lg_undofileContext ctx);
	T visitLg_redofile(OBParser.Lg_redofileContext ctx);
	T visitLogfile_group_option_list(OBParser.Logfile_group_option_listContext ctx);
	T visitLogfile_group_options(OBParser.Logfile_group_optionsContext ctx);
	T visitLogfile_group_option(OBParser.Logfile_group_optionContext ctx);
	T visitOpt_ts_initial_size(OBParser.Opt_ts_initial_sizeContext ctx);
	T visitOpt_ts_undo_buffer_size(OBParser.Opt_ts_undo_buffer_sizeContext ctx);
	T visitOpt_ts_redo_buffer_size(OBParser.Opt_ts_redo_buffer_sizeContext ctx);
	T visitOpt_ts_nodegroup(OBParser.Opt_ts_nodegroupContext ctx);
	T visitOpt_ts_comment(OBParser.Opt_ts_commentContext ctx);
	T visitAlter_logfile_group_stmt(OBParser.Alter_logfile_group_stmtContext ctx);
	T visitAlter_logfile_group_info(OBParser.Alter_logfile_group_infoContext ctx);
	T visitAlter_logfile_group_option_list(OBParser.Alter_logfile_group_option_listContext ctx);
	T visitAlter_logfile_group_options(OBParser.Alter_logfile_group_optionsContext ctx);
	T visitAlter_logfile_group_option(OBParser.Alter_logfile_group_optionContext ctx);
	T visitDrop_logfile_group_stmt(OBParser.Drop_logfile_group_stmtContext ctx);
	T visitDrop_ts_options_list(OBParser.Drop_ts_options_listContext ctx);
	T visitDrop_ts_options(OBParser.Drop_ts_optionsContext ctx);
	T visitDrop_ts_option(OBParser.Drop_ts_optionContext ctx);
	T visitTs_wait(OBParser.Ts_waitContext ctx);
	T visitOpt_ts_engine(OBParser.Opt_ts_engineContext ctx);
	T visitMethod_opt(OBParser.Method_optContext ctx);
	T visitMethod_list(OBParser.Method_listContext ctx);
	T visitMethod(OBParser.MethodContext ctx);
	T visitSet_names_stmt(OBParser.Set_names_stmtContext ctx);
	T visitSet_charset_stmt(OBParser.Set_charset_stmtContext ctx);
	T visitSet_transaction_stmt(OBParser.Set_transaction_stmtContext ctx);
	T visitTransaction_characteristics(OBParser.Transaction_characteristicsContext ctx);
	T visitTransaction_access_mode(OBParser.Transaction_access_modeContext ctx);
	T visitIsolation_level(OBParser.Isolation_levelContext ctx);
	T visitOpt_encrypt_key(OBParser.Opt_encrypt_keyContext ctx);
	T visitCreate_savepoint_stmt(OBParser.Create_savepoint_stmtContext ctx);
	T visitRollback_savepoint_stmt(OBParser.Rollback_savepoint_stmtContext ctx);
	T visitRelease_savepoint_stmt(OBParser.Release_savepoint_stmtContext ctx);
	T visitAlter_cluster_stmt(OBParser.Alter_cluster_stmtContext ctx);
	T visitCluster_define(OBParser.Cluster_defineContext ctx);
	T visitCluster_option_list(OBParser.Cluster_option_listContext ctx);
	T visitCluster_option(OBParser.Cluster_optionContext ctx);
	T visitCluster_action(OBParser.Cluster_actionContext ctx);
	T visitSwitchover_cluster_stmt(OBParser.Switchover_cluster_stmtContext ctx);
	T visitCommit_switchover_clause(OBParser.Commit_switchover_clauseContext ctx);
	T visitProtection_mode_stmt(OBParser.Protection_mode_stmtContext ctx);
	T visitProtection_mode_option(OBParser.Protection_mode_optionContext ctx);
	T visitCluster_name(OBParser.Cluster_nameContext ctx);
	T visitDisconnect_cluster_stmt(OBParser.Disconnect_cluster_stmtContext ctx);
	T visitVar_name(OBParser.Var_nameContext ctx);
	T visitNew_or_old(OBParser.New_or_oldContext ctx);
	T visitNew_or_old_column_ref(OBParser.New_or_old_column_refContext ctx);
	T visitColumn_name(OBParser.Column_nameContext ctx);
	T visitRelation_name(OBParser.Relation_nameContext ctx);
	T visitFunction_name(OBParser.Function_nameContext ctx);
	T visitColumn_label(OBParser.Column_labelContext ctx);
	T visitDate_unit(OBParser.Date_unitContext ctx);
	T visitService_name_stmt(OBParser.Service_name_stmtContext ctx);
	T visitService_op(OBParser.Service_opContext ctx);
	T visitJson_table_expr(OBParser.Json_table_exprContext ctx);
	T visitMock_jt_on_error_on_empty(OBParser.Mock_jt_on_error_on_emptyContext ctx);
	T visitJt_column_list(OBParser.Jt_column_listContext ctx);
	T visitJson_table_column_def(OBParser.Json_table_column_defContext ctx);
	T visitJson_table_ordinality_column_def(OBParser.Json_table_ordinality_column_defContext ctx);
	T visitJson_table_exists_column_def(OBParser.Json_table_exists_column_defContext ctx);
	T visitJson_table_value_column_def(OBParser.Json_table_value_column_defContext ctx);
	T visitJson_table_nested_column_def(OBParser.Json_table_nested_column_defContext ctx);
	T visitOpt_value_on_empty_or_error_or_mismatch(OBParser.Opt_value_on_empty_or_error_or_mismatchContext ctx);
	T visitOpt_on_mismatch(OBParser.Opt_on_mismatchContext ctx);
	T visitVec_index_params(OBParser.Vec_index_paramsContext ctx);
	T visitVec_index_param(OBParser.Vec_index_paramContext ctx);
	T visitVec_index_param_value(OBParser.Vec_index_param_valueContext ctx);
	T visitJson_query_expr(OBParser.Json_query_exprContext ctx);
	T visitJson_query_opt(OBParser.Json_query_optContext ctx);
	T visitScalars_opt(OBParser.Scalars_optContext ctx);
	T visitWrapper_opts(OBParser.Wrapper_optsContext ctx);
	T visitJson_query_on_opt(OBParser.Json_query_on_optContext ctx);
	T visitOpt_response_query(OBParser.Opt_response_queryContext ctx);
	T visitOn_mismatch_query(OBParser.On_mismatch_queryContext ctx);
	T visitOn_error_query(OBParser.On_error_queryContext ctx);
	T visitOn_empty_query(OBParser.On_empty_queryContext ctx);
	T visitJson_value_expr(OBParser.Json_value_exprContext ctx);
	T visitJson_value_opt(OBParser.Json_value_optContext ctx);
	T visitJson_value_on_opt(OBParser.Json_value_on_optContext ctx);
	T visitOpt_on_empty_or_error(OBParser.Opt_on_empty_or_errorContext ctx);
	T visitOn_empty(OBParser.On_emptyContext ctx);
	T visitOn_error(OBParser.On_errorContext ctx);
	T visitJson_on_response(OBParser.Json_on_responseContext ctx);
	T visitOpt_skip_index_type_list(OBParser.Opt_skip_index_type_listContext ctx);
	T visitSkip_index_type(OBParser.Skip_index_typeContext ctx);
	T visitLob_chunk_size(OBParser.Lob_chunk_sizeContext ctx);
	T visitLob_storage_parameter(OBParser.Lob_storage_parameterContext ctx);
	T visitLob_storage_parameters(OBParser.Lob_storage_parametersContext ctx);
	T visitLob_storage_clause(OBParser.Lob_storage_clauseContext ctx);
	/**
	 * Visiting a rule context never returns its tokens directly. A bare keyword or identifier
	 * token under this context reaches visitTerminal, where getSymbol().getType() can be compared
	 * with the token type constants.
	 */
	T visitUnreserved_keyword(OBParser.Unreserved_keywordContext ctx);
	T visitUnreserved_keyword_for_role_name(OBParser.Unreserved_keyword_for_role_nameContext ctx);
	T visitUnreserved_keyword_normal(OBParser.Unreserved_keyword_normalContext ctx);
	T visitUnreserved_keyword_special(OBParser.Unreserved_keyword_specialContext ctx);
	T visitUnreserved_keyword_extra(OBParser.Unreserved_keyword_extraContext ctx);
	T visitUnreserved_keyword_ambiguous_roles(OBParser.Unreserved_keyword_ambiguous_rolesContext ctx);
	T visitMysql_reserved_keyword(OBParser.Mysql_reserved_keywordContext ctx);
	T visitEmpty(OBParser.EmptyContext ctx);
	T visitForward_expr(OBParser.Forward_exprContext ctx);
	/**
	 * In AbstractParseTreeVisitor, defaultResult returns null. Any method left to the inherited
	 * behaviour on a node whose children yield nothing therefore returns null, and callers that
	 * combine results must allow for it.
	 */
	T visitForward_sql_stmt(OBParser.Forward_sql_stmtContext ctx);
}
